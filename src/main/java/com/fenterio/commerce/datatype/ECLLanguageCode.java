package com.fenterio.commerce.datatype;

/**
 * Languages a transaction can be run in. getValue() is sent as ssl_transaction_language.
 */
public enum ECLLanguageCode {
    ENGLISH("EN", "ENG"),
    FRENCH("FR", "FRA", "FRE"),
    SPANISH("ES", "SPA");

    private final String value;
    private final String[] aliases;

    ECLLanguageCode(String value, String... aliases) {
        this.value = value;
        this.aliases = aliases;
    }

    public String getValue() {
        return value;
    }

    /**
     * True when the text is the name, the value or an ISO 639-2 code, ignoring case.
     */
    boolean matches(String text) {
        if (text.equalsIgnoreCase(name()) || text.equalsIgnoreCase(value)) {
            return true;
        }
        for (String alias : aliases) {
            if (text.equalsIgnoreCase(alias)) {
                return true;
            }
        }
        return false;
    }
}
