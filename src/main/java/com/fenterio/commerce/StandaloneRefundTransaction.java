/*
 * A refund whose amount is fixed when it is built, typed STANDALONE_REFUND, with an extra-charge
 * record and a note that can be set later.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLMoney;

/**
 * Refunds an amount to a card or in cash without reference to an earlier transaction.
 */
public class StandaloneRefundTransaction extends Transaction {
    /**
     * This is the only value the constructor requires, and it cannot be changed afterwards. A null
     * amount is not rejected here.
     */
    private final ECLMoney amount;
    /**
     * Stays null until setExtraChargeInfo is called, and the same applies to the note below.
     */
    private ECLExtraChargeInfo extraChargeInfo;
    private String note;

    public StandaloneRefundTransaction(ECLMoney amount) {
        super(ECLTransactionType.STANDALONE_REFUND);
        this.amount = amount;
    }

    public ECLMoney getAmount() {
        return amount;
    }

    public ECLExtraChargeInfo getExtraChargeInfo() {
        return extraChargeInfo;
    }

    public void setExtraChargeInfo(ECLExtraChargeInfo extraChargeInfo) {
        this.extraChargeInfo = extraChargeInfo;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
