package com.fenterio.commerce;

/**
 * The receipt of a processed transaction, named by the identifier of its outcome.
 */
public class Receipt implements ECLReceiptInterface, ReceiptInfoProvider {
    private final String transactionIdentifier;

    public Receipt(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    @Override
    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    @Override
    public String toString() {
        return "Receipt[" + transactionIdentifier + "]";
    }
}
