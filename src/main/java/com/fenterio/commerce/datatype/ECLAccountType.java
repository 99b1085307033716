package com.fenterio.commerce.datatype;

/**
 * Debit account chosen by the cardholder; only CHECKING and SAVINGS go on the wire.
 */
public enum ECLAccountType {
    UNSET,
    UNKNOWN,
    CHECKING,
    SAVINGS
}
