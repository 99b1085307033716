package com.fenterio.commerce;

/**
 * Settles the open batch so that its funds can be pushed to the merchant's card (OCT funding).
 */
public class OctFundingTransaction extends Transaction {

    public OctFundingTransaction() {
        super(ECLTransactionType.OCT_FUNDING);
    }
}
