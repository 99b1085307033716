package com.fenterio.commerce;

/**
 * Receives the result of a request issued through a Transport. The transport calls exactly one of
 * requestDone, requestNotIssued or requestCancelled, or hands the request's actUponBadResponse this
 * receiver.
 *
 * @param <T> the request type the typed handlers take
 */
interface ECCTransportReceiver<T> {

    void handleResponse(T request);

    void handleCancellation(T request);

    void handleFailure(T request, ECCError error);

    void progress(ECLTransactionProgress progress);

    /**
     * A response arrived and was parsed; a gateway error is in the request's error.
     */
    void requestDone(TransportRequest request);

    void requestCancelled(TransportRequest request);

    /**
     * Nothing was sent, for example because the server could not be reached.
     */
    void requestNotIssued(TransportRequest request, ECCError error);
}
