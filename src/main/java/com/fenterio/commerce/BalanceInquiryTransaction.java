package com.fenterio.commerce;

/**
 * Asks for the balance of a swiped debit or EBT card. The balance comes back in the outcome.
 */
public class BalanceInquiryTransaction extends Transaction {

    public BalanceInquiryTransaction() {
        super(ECLTransactionType.BALANCE_INQUIRY);
    }
}
