package com.fenterio.commerce.datatype.debit;

/**
 * Which network a debit card that supports both is routed to: the card brand's global network or
 * the US common debit network.
 */
public enum ECLDebitNetworkChoice {
    UNKNOWN,
    GLOBAL,
    US_COMMON;

    /**
     * Accepts the name, ignoring case. Null and anything else give UNKNOWN.
     */
    public static ECLDebitNetworkChoice fromString(String text) {
        for (ECLDebitNetworkChoice choice : values()) {
            if (text != null && choice.name().equalsIgnoreCase(text.trim())) {
                return choice;
            }
        }
        return UNKNOWN;
    }
}
