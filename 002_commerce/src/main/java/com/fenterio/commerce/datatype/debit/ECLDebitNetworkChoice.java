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
     * Accepts the name, ignoring case, with spaces or hyphens for underscores ("US Common"), and
     * "COMMON" alone. Null and anything else give UNKNOWN.
     */
    public static ECLDebitNetworkChoice fromString(String text) {
        if (text != null) {
            String t = text.trim().toUpperCase().replace(' ', '_').replace('-', '_');
            if (t.equals("COMMON")) {
                return US_COMMON;
            }
            for (ECLDebitNetworkChoice choice : values()) {
                if (choice.name().equals(t)) {
                    return choice;
                }
            }
        }
        return UNKNOWN;
    }
}
