package com.fenterio.commerce.datatype;

/**
 * Interface an EMV card was read through. The code is sent as ssl_emv_entry_type.
 */
public enum ECLEmvCardEntryType {
    UNSET(null),
    CONTACT("01"),
    CONTACTLESS("02");

    private final String code;

    ECLEmvCardEntryType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * False for null and UNSET.
     */
    public static boolean isKnownValue(ECLEmvCardEntryType value) {
        return value != null && value != UNSET;
    }
}
