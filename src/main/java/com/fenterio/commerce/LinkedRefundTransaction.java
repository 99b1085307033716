/*
 * A LINKED_REFUND transaction carrying the refunded transaction's identifier and the amount, both
 * fixed at construction.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

/**
 * Refunds all or part of an earlier transaction.
 */
public class LinkedRefundTransaction extends Transaction {
    private final String originalTransactionIdentifier;
    /**
     * Either value may be null, and nothing here compares the amount with the earlier
     * transaction's amount.
     */
    private final ECLMoney amount;

    public LinkedRefundTransaction(String originalTransactionIdentifier, ECLMoney amount) {
        super(ECLTransactionType.LINKED_REFUND);
        this.originalTransactionIdentifier = originalTransactionIdentifier;
        this.amount = amount;
    }

    public String getOriginalTransactionIdentifier() {
        return originalTransactionIdentifier;
    }

    public ECLMoney getAmount() {
        return amount;
    }
}
