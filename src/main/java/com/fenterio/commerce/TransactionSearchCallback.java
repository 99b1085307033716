/*
 * Turns transport events for a transaction search into calls on the search listener, always
 * passing the original criteria back. requestDone, requestCancelled and requestNotIssued cast the
 * request and forward it to handleResponse, handleCancellation and handleFailure. On success, the
 * factory builds search results from the parsed responses, the currency code and the result
 * updater.
 */
package com.fenterio.commerce;

class TransactionSearchCallback extends TransportRequestListener<TransactionSearchRequest>
{
    private final ECLTransactionSearchCriteriaInterface criteria;
    private final ECLTransactionSearchListener listener;
    private final ECLTransactionResultUpdater resultUpdater;

    public TransactionSearchCallback(ECLTransactionSearchListener listener, ECLTransactionSearchCriteriaInterface criteria, ECLTransactionResultUpdater transactionResultUpdater)
    {
        this.listener = listener;
        this.criteria = criteria;
        this.resultUpdater = transactionResultUpdater;
    }

    @Override
    public void handleResponse(TransactionSearchRequest request)
    {
        // A request that finished can still carry an error, so the error is checked before any
        // results are built.
        if (request.getError() != null)
        {
            listener.transactionSearchDidFail(criteria, request.getError());
            return;
        }
        // The second argument is passed as null. The results wrap request.getResponses(), which
        // parseResponse filled.
        listener.transactionSearchDidSucceed(criteria,
            null,
            ECLConvergeExtension.Instance.getConvergeFactory().createSearchResults(request.getResponses(), request.getCurrencyCode(), resultUpdater));
    }

    @Override
    public void handleCancellation(TransactionSearchRequest transactionSearchRequest)
    {
        // A cancellation is reported as a failure with a dedicated canceled error code rather than
        // as an empty result.
        listener.transactionSearchDidFail(criteria, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSearchCanceled));
    }

    @Override
    public void handleFailure(TransactionSearchRequest request, ECCError error)
    {
        listener.transactionSearchDidFail(criteria, error);
    }

    @Override
    public void requestNotIssued(TransportRequest request, ECCError e)
    {
        // The cast assumes this listener is only attached to TransactionSearchRequest objects; any
        // other request type throws ClassCastException.
        handleFailure((TransactionSearchRequest)request, e);
    }

    @Override
    public void requestCancelled(TransportRequest request)
    {
        handleCancellation((TransactionSearchRequest)request);
    }

    @Override
    public void requestDone(TransportRequest request)
    {
        handleResponse((TransactionSearchRequest)request);
    }

}
