package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

/**
 * Voids an earlier, not yet settled transaction. The amount only gives the currency; no amount
 * is sent.
 */
public class VoidTransaction extends Transaction {
    private final String transactionIdentifier;
    private final ECLMoney amount;

    public VoidTransaction(String transactionIdentifier, ECLMoney amount) {
        super(ECLTransactionType.VOID);
        this.transactionIdentifier = transactionIdentifier;
        this.amount = amount;
    }

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public ECLMoney getAmount() {
        return amount;
    }
}
