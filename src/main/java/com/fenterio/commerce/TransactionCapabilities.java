package com.fenterio.commerce;

import java.util.EnumSet;

/**
 * The tenders and transaction types a processor offers, and the handler that runs the
 * transactions handed to it. The sets inform the app; they do not restrict what is processed.
 */
class TransactionCapabilities {
    private final EnumSet<ECLTenderType> supportedTenders;
    private final EnumSet<ECLTransactionType> supportedTransactions;
    private TransactionProcessorHandler transactionHandler;

    TransactionCapabilities(EnumSet<ECLTenderType> supportedTenders, EnumSet<ECLTransactionType> supportedTransactions) {
        this.supportedTenders = supportedTenders;
        this.supportedTransactions = supportedTransactions;
    }

    void setTransactionHandler(TransactionProcessorHandler transactionHandler) {
        this.transactionHandler = transactionHandler;
    }

    public EnumSet<ECLTenderType> getSupportedTenders() {
        return EnumSet.copyOf(supportedTenders);
    }

    public EnumSet<ECLTransactionType> getSupportedTransactions() {
        return EnumSet.copyOf(supportedTransactions);
    }

    void dispatchTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener) {
        transactionHandler.handleTransaction(transaction, tender, listener);
    }
}
