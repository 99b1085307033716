package com.fenterio.commerce;

/**
 * Card brand as the gateway reports it.
 */
public enum ECLCardTenderScheme {
    UNKNOWN,
    VISA,
    MASTERCARD,
    AMEX,
    DISCOVER,
    DINERS,
    JCB,
    MBNA,
    CHINA_UNION_PAY,
    PAYPAL,
    INTERAC,
    GIFT_CARD
}
