package com.fenterio.commerce;

/**
 * The store-and-forward engine's access to the gateway: a ping, and the processor whose requests
 * go out as replays.
 */
public class GatewayAdapter {
    private final TransactionProcessor processor;
    private final GatewayPinger pinger;
    private final ConvergeAccount account;

    /**
     * The historian is not needed by the engine's calls.
     */
    GatewayAdapter(TransactionProcessor processor, TransactionSearchHandler historian, GatewayPinger pinger, ConvergeAccount account) {
        this.processor = processor;
        this.pinger = pinger;
        this.account = account;
    }

    /**
     * The limits of the account information in use, which the engine applies to what it stores and
     * replays.
     */
    public ECLStoreAndForwardTransactionLimits getStoreAndForwardTransactionLimits() {
        return account.accountState.getStoreAndForwardTransactionLimits();
    }

    /**
     * Checks that the gateway answers; the callback gets the result on a background thread.
     */
    public void ping(GatewayPingerCallback callback) {
        pinger.ping(callback);
    }

    /**
     * Replays a stored transaction.
     */
    public void processTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener) {
        processor.processTransaction(transaction, tender, listener);
    }
}
