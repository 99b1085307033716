/*
 * Turns the transport's receiver callbacks into one result per lookup. issue sends the request,
 * and a clean done request goes to handleResponse. A refused issue, a cancellation, a transport
 * failure or an error-carrying response each end in a single onLookupFailed call.
 */
package com.fenterio.commerce;

/**
 * One lookup sent to the gateway: issues its request and reports a failure to its listener.
 * A response without error goes to handleResponse.
 */
abstract class HostRequestTask implements ECCTransportReceiver<HostTransactionRequest> {
    private final HostTransactionRequest request;
    protected final HostResponseListener listener;

    HostRequestTask(HostTransactionRequest request, HostResponseListener listener) {
        this.request = request;
        this.listener = listener;
    }

    void issue(Transport transport) {
        if (!transport.issueRequest(request, this)) {
            listener.onLookupFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
        }
    }

    @Override
    public void handleCancellation(HostTransactionRequest cancelledRequest) {
        listener.onLookupFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLRequestCanceled));
    }

    @Override
    public void handleFailure(HostTransactionRequest failedRequest, ECCError error) {
        listener.onLookupFailed(error);
    }

    /**
     * Progress is ignored, so the listener hears only the end of a lookup.
     */
    @Override
    public void progress(ECLTransactionProgress progress) {
    }

    @Override
    public void requestDone(TransportRequest doneRequest) {
        // An error wins: a done request carrying one never reaches handleResponse.
        if (doneRequest.getError() != null) {
            handleFailure((HostTransactionRequest) doneRequest, doneRequest.getError());
        } else {
            handleResponse((HostTransactionRequest) doneRequest);
        }
    }

    @Override
    public void requestCancelled(TransportRequest cancelledRequest) {
        // The casts rely on getting back this task's own request; any other type throws
        // ClassCastException.
        handleCancellation((HostTransactionRequest) cancelledRequest);
    }

    @Override
    public void requestNotIssued(TransportRequest failedRequest, ECCError error) {
        handleFailure((HostTransactionRequest) failedRequest, error);
    }
}
