package com.fenterio.commerce;

/**
 * Kind of card account a card tender draws on.
 */
public enum ECLCardType {
    CREDIT,
    DEBIT,
    EBT_FOOD_STAMP,
    EBT_CASH_BENEFIT,
    UNKNOWN
}
