package com.fenterio.commerce.datatype;

/**
 * Address verification values a tender can carry for the cardholder.
 */
public enum ECLAVSField {
    CARDHOLDER_FIRST_NAME,
    CARDHOLDER_LAST_NAME,
    CARDHOLDER_ADDRESS,
    CARDHOLDER_CITY,
    CARDHOLDER_STATE,
    CARDHOLDER_ZIP,
    CARDHOLDER_COUNTRY,
    CARDHOLDER_EMAIL
}
