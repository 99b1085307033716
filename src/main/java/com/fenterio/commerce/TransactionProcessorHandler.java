package com.fenterio.commerce;

/**
 * Runs each transaction handed to a processor on a worker thread of its own, so the app's call
 * returns at once.
 */
class TransactionProcessorHandler {
    private final AbstractTransactionProcessor<?> processor;

    TransactionProcessorHandler(AbstractTransactionProcessor<?> processor) {
        this.processor = processor;
    }

    void handleTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener) {
        Thread worker = new Thread(() -> processor.startTransaction(transaction, tender, listener), "transaction-processor");
        worker.start();
    }
}
