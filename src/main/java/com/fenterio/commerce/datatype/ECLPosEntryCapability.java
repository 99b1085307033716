package com.fenterio.commerce.datatype;

/**
 * What the card reader can read. The code is sent as ssl_pos_mode.
 */
public enum ECLPosEntryCapability {
    MAGSTRIPE("02"),
    CONTACTLESS("03"),
    EMV_CHIP("04"),
    EMV_CHIP_DUAL_INTERFACE("05");

    private final String code;

    ECLPosEntryCapability(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
