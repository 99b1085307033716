package com.fenterio.commerce.datatype;

/**
 * The language of a terminal or a transaction.
 */
public class ECLLanguageInformation {

    private final ECLLanguageCode languageCode;

    public ECLLanguageInformation(ECLLanguageCode languageCode) {
        this.languageCode = languageCode;
    }

    public ECLLanguageCode getLanguageCode() {
        return languageCode;
    }

    /**
     * Accepts a language name ("English") or code ("EN", "eng"), ignoring case. Null, blank and
     * unknown text give null.
     */
    public static ECLLanguageInformation getLanguageFromString(String text) {
        if (ECLStringUtil.isNullOrEmpty(text, true)) {
            return null;
        }
        for (ECLLanguageCode code : ECLLanguageCode.values()) {
            if (code.matches(text.trim())) {
                return new ECLLanguageInformation(code);
            }
        }
        return null;
    }
}
