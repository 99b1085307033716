/*
 * Lists six card brands as plain constants, with no codes attached.
 */
package com.fenterio.commerce.datatype;

public enum ECLCardBrand {
    VISA,
    MASTERCARD,
    DISCOVER,
    AMERICAN_EXPRESS,
    JCB,
    CUP
}
