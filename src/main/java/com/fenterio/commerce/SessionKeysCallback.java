/*
 * Issues a session keys request and relays its outcome to an
 * ECLAccountRetrieveSessionKeysListener. retrieveSessionKeys stores the account and issues the
 * request. Later the transport calls one of the three callbacks, and each reports with the stored
 * account. A request that could not be sent, or that threw, is reported as
 * ECLMerchantRetrievalNotSent.
 */
package com.fenterio.commerce;

/**
 * Callback for handling the results of the session keys request.
 *
 * An instance of this class is passed in to transport.issueRequest, to be called when the request is complete.
 */
class SessionKeysCallback extends TransportRequestListener<TransportRequest> {

    private SessionKeysRequest sessionKeysRequest;
    private ECLAccountRetrieveSessionKeysListener listener;
    private ConvergeAccount account;

    public SessionKeysCallback(SessionKeysRequest sessionKeysRequest, ECLAccountRetrieveSessionKeysListener listener){
        this.sessionKeysRequest = sessionKeysRequest;
        this.listener = listener;
    }

    public void retrieveSessionKeys(ConvergeAccount account, Transport transport) {
        try {
            this.account = account;

            // Returning true means the outcome will come through a callback below.
            if (!transport.issueRequest(this.sessionKeysRequest, this)){
                listener.accountRetrieveSessionKeysDidFail(account, new ECLCommerceError(ECLCommerceError.Codes.ECLMerchantRetrievalNotSent));
            }
        } catch (Exception e) {
            listener.accountRetrieveSessionKeysDidFail(account, new ECLCommerceError(ECLCommerceError.Codes.ECLMerchantRetrievalNotSent));
        }
    }

    @Override
    public void requestDone(TransportRequest requestParam) {
        if (requestParam.getError() != null) {
            listener.accountRetrieveSessionKeysDidFail(this.account, requestParam.getError()); //error
            return;
        }
        // The response is read from the stored sessionKeysRequest, not from requestParam. The cast
        // relies on SessionKeysRequest.createResponse, and the key list was set only when
        // parseResponse found no error.
        ConvergeAccountRetrieveSessionKeysResponse response = (ConvergeAccountRetrieveSessionKeysResponse) sessionKeysRequest.getResponse();

        listener.accountRetrieveSessionKeysDidSucceed(this.account, response.getSessionKeys());
    }

    @Override
    public void requestCancelled(TransportRequest requestParam) {
        listener.accountRetrieveSessionKeysDidFail(this.account, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    }

    @Override
    public void requestNotIssued(TransportRequest request, ECCError error)
    {
        listener.accountRetrieveSessionKeysDidFail(this.account, error);
    }

}
