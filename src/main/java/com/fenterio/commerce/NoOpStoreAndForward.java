package com.fenterio.commerce;

/**
 * The engine of a store-and-forward strategy when the app gives no store-and-forward listener or
 * factory: it stores nothing and has nothing to replay. SafAdapter is the one with an engine.
 */
class NoOpStoreAndForward {

    /**
     * @return the outcome to report for a transaction stored for a later replay, null when it was
     *         not stored
     */
    ECLTransactionOutcome storeTransaction(Transaction transaction, Tender tender) {
        return null;
    }

    /**
     * Replays the stored transactions.
     */
    void processOnline() {
    }
}
