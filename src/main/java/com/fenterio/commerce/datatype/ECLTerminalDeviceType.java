package com.fenterio.commerce.datatype;

/**
 * Kind of terminal the application runs on. The code is sent as ssl_terminal_type.
 */
public enum ECLTerminalDeviceType {
    UNSET(null),
    UNRECOGNIZED("0"),
    LIMITED_AMOUNT_TERMINAL("1"),
    UNATTENDED_TERMINAL_ATM("2"),
    UNATTENDED_TERMINAL_CAT("3"),
    MPOS("9");

    private final String code;

    ECLTerminalDeviceType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * False for null and UNSET.
     */
    public static boolean isKnownValue(ECLTerminalDeviceType value) {
        return value != null && value != UNSET;
    }
}
