package com.fenterio.commerce;

/**
 * Whether the card reader can take a PIN. The code is sent as ssl_pin_entry_capability.
 */
public enum ECLCardReaderPinEntryCapability {
    UNKNOWN("0"),
    CAPABLE("1");

    private final String code;

    ECLCardReaderPinEntryCapability(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * False for null and UNKNOWN.
     */
    public static boolean isKnownValue(ECLCardReaderPinEntryCapability value) {
        return value != null && value != UNKNOWN;
    }
}
