package com.fenterio.commerce;

/**
 * Result of a GatewayPinger ping.
 */
public interface GatewayPingerCallback {

    /**
     * The gateway answered; reachable is true only for HTTP status 200.
     */
    void pingDone(boolean reachable);

    /**
     * The ping could not be sent or was cancelled.
     */
    void pingFailed(ECCError error);
}
