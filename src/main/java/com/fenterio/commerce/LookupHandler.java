/*
 * Base handler for lookup responses. Only BIN_LOOKUP and CARD_ELIGIBILITY_LOOKUP responses are
 * mapped to an ECLBinLookupResult and passed to the listener, so SERVICEFEE_LOOKUP and other types
 * get no callback here. Subclasses call handleLookupResponse before adding their own results.
 */
package com.fenterio.commerce;

class LookupHandler<Request extends LookupRequest> extends ConvergeResponseHandler<Request> {

    LookupHandler(HostTransactionRequest transactionRequest, HostResponseListener ecHost) {
        super(transactionRequest, ecHost);
    }

    @SuppressWarnings("unchecked")
    @Override
    void processResponse(LookupRequest vmRequest) {
        handleLookupResponse(vmRequest);
    }
    
    protected void handleLookupResponse(LookupRequest vmRequest){
       
        ConvergeApiTransactionType trType = vmRequest.transactionType;
        if(trType ==  ConvergeApiTransactionType.BIN_LOOKUP 
                || trType == ConvergeApiTransactionType.CARD_ELIGIBILITY_LOOKUP){
           
            ECLBinLookupResult binLookupResult = ConvergeResponseMapper.toBinLookupResult(vmRequest.getResponse());
            listener.onBinLookupResult(binLookupResult);
        }
    }
}
