package com.fenterio.commerce;

import java.util.Collections;

/**
 * Looks up the transaction a transaction refers to, then lets the subclass continue the
 * transaction. A failed search fails the transaction.
 */
abstract class TransactionSearchListener implements ECLTransactionSearchListener {
    protected final AccountBase<?> account;
    protected final Transaction transaction;
    protected final AbstractTransactionProcessor<?> transactionProcessor;
    protected final ECLTransactionProcessingListener listener;
    protected final Tender tender;

    TransactionSearchListener(AccountBase<?> account, Transaction transaction, AbstractTransactionProcessor<?> transactionProcessor, ECLTransactionProcessingListener listener, Tender tender) {
        this.account = account;
        this.transaction = transaction;
        this.transactionProcessor = transactionProcessor;
        this.listener = listener;
        this.tender = tender;
    }

    /**
     * Searches the account's historian for the transaction with this identifier, reporting to this
     * listener.
     */
    void searchTransaction(AccountBase<?> searchAccount, String transactionIdentifier) {
        ECLHistorianInterface historian = searchAccount.getHistorian();
        ECLTransactionSearchCriteriaInterface criteria = historian.transactionSearchCriteria();
        criteria.setTransactionIdentifier(transactionIdentifier);
        historian.search(criteria, this);
    }

    @Override
    public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface criteria, ECCError error) {
        listener.transactionDidFail(transaction, tender, Collections.singletonList(error));
    }
}
