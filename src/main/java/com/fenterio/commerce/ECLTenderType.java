package com.fenterio.commerce;

/**
 * How a transaction is paid.
 */
public enum ECLTenderType {
    CASH,
    CARD,
    ELECTRONICCHECK,
    UNKNOWN
}
