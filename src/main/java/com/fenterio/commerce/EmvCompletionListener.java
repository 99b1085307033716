/*
 * Stands between a transaction processor and the app's listener. transactionDidComplete passes
 * through any outcome that is not an EMV outcome, is not approved, or already has its update or
 * reversal finished. Otherwise it has the card reader complete the chip, builds the final-results
 * or reversal request from the reader's answer, and issues it on the processor's dispatcher with a
 * receiver that reports to the app's listener. If building or issuing fails, the outcome is marked
 * finished with an error and reported at once.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.List;

/**
 * Passes a chip transaction's results on to the app's listener, except an approved EMV outcome not
 * completed yet: the card reader first completes the chip with the host's answer, then the gateway
 * gets the chip's final results when the card accepts, or a reversal when it declines. The app
 * hears the outcome from the receiver of that request.
 */
class EmvCompletionListener implements ECLTransactionProcessingListener {
    private final AbstractTransactionProcessor<?> processor;
    private final ECLTransactionProcessingListener listener;
    private final ECLCardReaderInterface cardReader;

    EmvCompletionListener(AbstractTransactionProcessor<?> processor, ECLTransactionProcessingListener listener, ECLCardReaderInterface cardReader) {
        this.processor = processor;
        this.listener = listener;
        this.cardReader = cardReader;
    }

    @Override
    public void transactionDidComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
        // A finished flag, as the failure path below sets, means the follow-up already ran, so the
        // outcome is reported instead of being completed on the reader a second time.
        if (!(outcome instanceof ECLEmvCardTransactionOutcome) || !ECLTransactionAuthorizationResult.isApproved(outcome.getAuthorizationResult())
                || ((ECLEmvCardTransactionOutcome) outcome).isUpdateFinished() || ((ECLEmvCardTransactionOutcome) outcome).isReverseFinished()) {
            listener.transactionDidComplete(transaction, tender, outcome);
            return;
        }
        ECLEmvCardTransactionOutcome emvOutcome = (ECLEmvCardTransactionOutcome) outcome;
        boolean accepted = cardReader.completeEmvTransaction(emvOutcome);
        // Both builders get a null first argument, and a null result from either is treated as a
        // failure below.
        HostTransactionRequest request = accepted ? processor.requestFactory.buildNonNullEmvOutcomeRequest(null, emvOutcome)
                : processor.requestFactory.buildEmvOutcomeRequest(null, emvOutcome);
        // Once the request is issued, nothing is reported here: the receiver built from the app's
        // listener delivers the outcome later.
        if (request == null || !processor.dispatcher.issueRequest(request,
                processor.createTransportReceiver(listener, request, transaction, tender, cardReader.getCardReaderAttributes()))) {
            ECCError error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad);
            // The error lands on the side that was attempted, and its finished flag lets a later
            // pass through transactionDidComplete forward the outcome unchanged.
            if (accepted) {
                emvOutcome.setUpdateTransactionError(error);
                emvOutcome.updateFinished();
            } else {
                emvOutcome.setReversalError(error);
                emvOutcome.reverseFinished();
            }
            listener.transactionDidComplete(transaction, tender, emvOutcome);
        }
    }

    @Override
    public void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender, List<ECCError> errors) {
        listener.transactionDidFail(transaction, tender, errors);
    }

    @Override
    public void requireDccDecision(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLDccEligibilityInfo eligibilityInfo, DccDecisionCallback callback) {
        listener.requireDccDecision(transaction, tender, eligibilityInfo, callback);
    }

    @Override
    public void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface transaction, Object details) {
        listener.transactionProgress(progress, transaction, details);
    }

    @Override
    public void shouldProvideInformation(ECLTransactionInterface transaction, ECLTenderInterface tender,
            TransactionRequirements transactionRequirements, TenderRequirements tenderRequirements) {
        listener.shouldProvideInformation(transaction, tender, transactionRequirements, tenderRequirements);
    }
}
