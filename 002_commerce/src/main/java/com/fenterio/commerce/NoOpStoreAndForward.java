package com.fenterio.commerce;

/**
 * Store-and-forward that stores nothing and has nothing to replay, used when the app gives no
 * store-and-forward listener or factory.
 */
class NoOpStoreAndForward implements StoreAndForward {

    @Override
    public ECLTransactionOutcome storeTransaction(Transaction transaction, Tender tender, ECCError error) {
        return null;
    }

    @Override
    public boolean isReplay() {
        return false;
    }

    @Override
    public void gatewayResponded() {
    }

    /**
     * Replays the stored transactions.
     */
    void processOnline() {
    }
}
