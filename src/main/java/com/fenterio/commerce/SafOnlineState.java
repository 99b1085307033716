package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

/**
 * Store-and-forward of the processor that replays stored transactions: its requests are replays,
 * and a replay that fails stays stored in the engine rather than being stored again.
 */
class SafOnlineState implements StoreAndForward {
    private final CommerceLogger logger;
    private volatile StoreAndForwardStrategy strategy;

    SafOnlineState(CommerceLogger logger) {
        this.logger = logger;
    }

    /**
     * Sets the strategy that hears when the gateway answered a replay.
     */
    void setStoreAndForward(StoreAndForwardStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public ECLTransactionOutcome storeTransaction(Transaction transaction, Tender tender, ECCError error) {
        logger.debug("SAF: replay failed, the transaction stays stored: " + error);
        return null;
    }

    @Override
    public boolean isReplay() {
        return true;
    }

    @Override
    public void gatewayResponded() {
        StoreAndForwardStrategy current = strategy;
        if (current != null) {
            current.gatewayResponded();
        }
    }
}
