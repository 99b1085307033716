package com.fenterio.commerce.datatype;

/**
 * CAT level as the gateway expects it in ssl_cat_indicator.
 */
public enum ECLCatLevelIndicatorE4 {
    AUTOMATED_DISPENSING_MACHINE("1"),
    SELF_SERVICE_TERMINAL("2"),
    LIMITED_AMOUNT_TERMINAL("3"),
    ELECTRONIC_COMMERCE("6"),
    MPOS_ACCEPTANCE_DEVICE("9");

    private final String code;

    ECLCatLevelIndicatorE4(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
