package com.fenterio.commerce.datatype;

/**
 * Kind of mPOS acceptance device. The code is sent as ssl_mpos_acceptance_device.
 */
public enum ECLMposAcceptanceDeviceMode {
    UNSET(null),
    DEDICATED_DEVICE("0"),
    OFF_THE_SHELF_DEVICE("1");

    private final String code;

    ECLMposAcceptanceDeviceMode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * True for null and UNSET.
     */
    public static boolean isUnset(ECLMposAcceptanceDeviceMode value) {
        return value == null || value == UNSET;
    }
}
