package com.fenterio.commerce;

import java.util.EnumSet;

/**
 * Processes the app's transactions and card lookups, and tells which tenders, card types and
 * entry types each transaction type supports. Every call returns at once; results arrive through
 * the listener.
 */
public interface TransactionProcessor {

    void processTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener);

    EnumSet<ECLTenderType> getSupportedTenders();

    EnumSet<ECLTransactionType> getSupportedTransactions();

    EnumSet<ECLTenderType> getSupportedTendersForTransaction(ECLTransactionType transactionType);

    EnumSet<ECLCardType> getSupportedCardTypesForCardTransaction(ECLTransactionType transactionType);

    EnumSet<ECLCardEntryType> getSupportedCardEntryTypesForCardTransaction(ECLTransactionType transactionType);

    /**
     * Attaches the cardholder's signature to the transaction of a completed outcome. The listener
     * then hears transactionDidComplete with that outcome, marked signature sent; it carries the
     * signature error when the signature could not be sent or the gateway refused it.
     */
    void sendSignature(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome,
            ECLSignatureData signature, ECLTransactionProcessingListener listener);

    /**
     * Asks the gateway for surcharge, service fee or DCC eligibility of a card before the sale.
     */
    void lookupCardEligibility(ECLTransactionInterface transaction, ECLTenderInterface tender,
            EnumSet<ECLCardEligibilityLookupType> lookupTypes, ECLCardEligibilityLookupData lookupData,
            HostResponseListener listener);

    /**
     * Asks the gateway for the BIN information of a card.
     */
    void lookupCard(ECLTransactionInterface transaction, ECLCardLookupData lookupData, HostResponseListener listener);
}
