package com.fenterio.commerce.datatype;

/**
 * Entry mode as the gateway expects it in ssl_entry_mode.
 */
public enum ECLPosEntryModeE4 {
    UNKNOWN(null),
    MANUAL_ENTRY_CARD_NOT_PRESENT("01"),
    MANUAL_ENTRY_CARD_PRESENT("02"),
    SWIPED("03"),
    CONTACTLESS_MAGSTRIPE("04"),
    EMV_CHIP("05"),
    EMV_CONTACTLESS("06"),
    EMV_CHIP_MSR_FALLBACK("07");

    private final String code;

    ECLPosEntryModeE4(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * False for null and UNKNOWN.
     */
    public static boolean isKnownValue(ECLPosEntryModeE4 value) {
        return value != null && value != UNKNOWN;
    }
}
