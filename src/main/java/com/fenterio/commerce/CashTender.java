/*
 * A tender with no data of its own that only reports its type as CASH.
 */
package com.fenterio.commerce;

/**
 * Payment in cash.
 */
public class CashTender extends Tender {

    public CashTender() {
    }

    @Override
    public ECLTenderType getType() {
        return ECLTenderType.CASH;
    }
}
