package com.fenterio.commerce;

/**
 * A store-and-forward engine, created by the app's {@link ECLStoreAndForwardFactoryInterface}. It
 * replays through its {@link GatewayAdapter} and reports to its {@link ECLStoreAndForwardListener}.
 */
public interface ECLStoreAndForwardInterface {
    /**
     * Stores a transaction the gateway could not be reached for.
     *
     * @return false when it was not stored (e.g. a limit was reached)
     */
    boolean storeTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender);

    /**
     * Replays the stored transactions if the gateway can be reached; returns at once.
     */
    void processOnline();
}
