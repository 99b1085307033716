package com.fenterio.commerce;

/**
 * An account's store-and-forward.
 */
public interface ECLStoreAndForwardAccountInterface {
    /**
     * Replays the stored transactions now, if the gateway can be reached; the results go to the
     * store-and-forward listener.
     */
    void processOnline();
}
