/*
 * Turns transport outcomes for a gateway ping into GatewayPingerCallback calls: a completed
 * request gives pingDone, and a cancellation or failure gives pingFailed. The generic request
 * methods cast to GatewayPingRequest and reuse the typed handlers; progress is ignored.
 */
package com.fenterio.commerce;

class GatewayPingReceiver implements ECCTransportReceiver<GatewayPingRequest> {

    private final GatewayPingerCallback callback;

    public GatewayPingReceiver(GatewayPingerCallback callback) {
        assert callback != null;
        this.callback = callback;
    }

    @Override
    public void handleResponse(GatewayPingRequest request) {
        // Any finished exchange counts as done; only status 200 reports true, so a 500 reply gives
        // pingDone(false) rather than pingFailed.
        callback.pingDone(request.getResponseStatus() == 200);
    }

    @Override
    public void handleCancellation(GatewayPingRequest request) {
        callback.pingFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLRequestCanceled));
    }

    @Override
    public void handleFailure(GatewayPingRequest request, ECCError error) {
        callback.pingFailed(error);
    }

    @Override
    public void progress(ECLTransactionProgress progress) {
    }

    @Override
    public void requestNotIssued(TransportRequest request, ECCError e) {
        handleFailure((GatewayPingRequest)request, e);
    }

    @Override
    public void requestCancelled(TransportRequest request) {
        handleCancellation((GatewayPingRequest)request);
    }

    @Override
    public void requestDone(TransportRequest request) {
        handleResponse((GatewayPingRequest)request);
    }
}
