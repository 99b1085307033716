package com.fenterio.commerce;

import java.util.List;

/**
 * Receives the results of replayed stored transactions.
 */
public interface ECLStoreAndForwardListener {
    void storedTransactionProcessed(ECLTransactionInterface transaction, ECLTransactionOutcome outcome);

    /**
     * The transaction stays stored unless the engine dropped it.
     */
    void storedTransactionFailed(ECLTransactionInterface transaction, List<ECCError> errors);
}
