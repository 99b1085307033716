package com.fenterio.commerce;

/**
 * Checks whether the gateway can be reached.
 */
interface GatewayPinger {

    /**
     * Sends one ping; the result arrives on the callback from a background thread.
     */
    void ping(GatewayPingerCallback callback);
}
