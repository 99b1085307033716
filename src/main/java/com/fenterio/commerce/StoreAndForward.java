package com.fenterio.commerce;

/**
 * What a transaction processor asks store-and-forward.
 */
interface StoreAndForward {
    /**
     * Called when a transaction failed because the gateway could not be reached (the error).
     *
     * @return the outcome to report when the transaction was stored for a later replay because the
     *         gateway could not be reached, or null when it was not stored
     */
    ECLTransactionOutcome storeTransaction(Transaction transaction, Tender tender, ECCError error);

    /**
     * @return true when the processor's requests are replays of stored transactions
     */
    boolean isReplay();

    /**
     * Called whenever the gateway answered a request of the processor.
     */
    void gatewayResponded();
}
