package com.fenterio.commerce.datatype;

/**
 * Cardholder-activated terminal (CAT) level of the terminal.
 */
public enum ECLCatLevelIndicator {
    UNSET,
    AUTOMATED_DISPENSING_MACHINE,
    SELF_SERVICE_TERMINAL,
    LIMITED_AMOUNT_TERMINAL,
    ELECTRONIC_COMMERCE,
    MPOS_ACCEPTANCE_DEVICE;

    /**
     * False for null and UNSET.
     */
    public static boolean isKnownValue(ECLCatLevelIndicator value) {
        return value != null && value != UNSET;
    }
}
