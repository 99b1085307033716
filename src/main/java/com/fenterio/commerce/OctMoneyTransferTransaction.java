package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

/**
 * Pushes an amount to the card read by the card reader (OCT disbursement).
 */
public class OctMoneyTransferTransaction extends Transaction {
    private final ECLMoney amount;
    private String octRefNumber;

    public OctMoneyTransferTransaction(ECLMoney amount) {
        super(ECLTransactionType.MONEY_TRANSFER_OCT);
        this.amount = amount;
    }

    public ECLMoney getAmount() {
        return amount;
    }

    public String getOctRefNumber() {
        return octRefNumber;
    }

    public void setOctRefNumber(String octRefNumber) {
        this.octRefNumber = octRefNumber;
    }
}
