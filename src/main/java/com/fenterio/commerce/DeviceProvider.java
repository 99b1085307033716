package com.fenterio.commerce;

/**
 * Supplies devices of one kind, e.g. the card readers of one maker.
 */
public interface DeviceProvider<D extends ECLDeviceInterface> {

    /**
     * Gives the provider the account's store-and-forward, so its devices can report transactions
     * that were stored while the gateway could not be reached.
     */
    void setStoreAndForward(ECLStoreAndForwardAccountInterface storeAndForward);
}
