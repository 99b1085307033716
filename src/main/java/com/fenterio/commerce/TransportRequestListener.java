package com.fenterio.commerce;

/**
 * Base of the receivers the account and the processor pass to a Transport. Subclasses implement
 * requestDone, requestCancelled and requestNotIssued; the typed handlers forward to them.
 *
 * @param <T> the request type the typed handlers take
 */
abstract class TransportRequestListener<T> implements ECCTransportReceiver<T> {

    @Override
    public void handleResponse(T request) {
        requestDone((TransportRequest) request);
    }

    @Override
    public void handleCancellation(T request) {
        requestCancelled((TransportRequest) request);
    }

    @Override
    public void handleFailure(T request, ECCError error) {
        requestNotIssued((TransportRequest) request, error);
    }

    /**
     * The transport reports no progress of its own; nothing to do.
     */
    @Override
    public void progress(ECLTransactionProgress progress) {
    }
}
