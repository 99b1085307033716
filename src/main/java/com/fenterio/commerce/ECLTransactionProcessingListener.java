package com.fenterio.commerce;

import java.util.List;

/**
 * Receives the progress and the result of one transaction. The calls arrive on the processor's
 * worker or transport threads, not on the app's dispatcher.
 */
public interface ECLTransactionProcessingListener {
    void transactionDidComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome);

    void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender, List<ECCError> errors);

    /**
     * The gateway offers dynamic currency conversion; answer through the callback.
     */
    void requireDccDecision(ECLTransactionInterface transaction, ECLTenderInterface tender,
            ECLDccEligibilityInfo eligibilityInfo, DccDecisionCallback callback);

    void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface transaction, Object details);

    /**
     * The transaction waits for the requirements to be filled in on the transaction and tender;
     * then pass them to processTransaction again.
     */
    void shouldProvideInformation(ECLTransactionInterface transaction, ECLTenderInterface tender,
            TransactionRequirements transactionRequirements, TenderRequirements tenderRequirements);
}
