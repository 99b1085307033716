/*
 * Each ping issues a new GatewayPingRequest with a 10-second timeout on the shared transport,
 * reporting through a new receiver that wraps the callback.
 */
package com.fenterio.commerce;

class GatewayPingerImpl implements GatewayPinger {

    private final Transport transport;

    GatewayPingerImpl(Transport transport) {
        assert transport != null;
        this.transport = transport;
    }

    @Override
    public void ping(GatewayPingerCallback callback) {
        transport.issueRequest(new GatewayPingRequest(10), new GatewayPingReceiver(callback));
    }
}
