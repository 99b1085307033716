package com.fenterio.commerce.datatype;

/**
 * ISO 4217 currencies, each with its number of minor units (cents).
 */
public enum ECLCurrencyCode {
    UNSET(2),
    USD(2),
    CAD(2),
    EUR(2),
    GBP(2),
    JPY(0),
    MXN(2);

    private final int minorUnits;

    ECLCurrencyCode(int minorUnits) {
        this.minorUnits = minorUnits;
    }

    int getMinorUnits() {
        return minorUnits;
    }

    /**
     * Takes the alphabetic code (e.g. "USD"), ignoring case and surrounding whitespace. Null and
     * unknown codes give UNSET.
     */
    public static ECLCurrencyCode getCurrencyCodeFromString(String code) {
        if (code != null) {
            for (ECLCurrencyCode currency : values()) {
                if (currency != UNSET && currency.name().equalsIgnoreCase(code.trim())) {
                    return currency;
                }
            }
        }
        return UNSET;
    }

    /**
     * False for null and UNSET.
     */
    public static boolean isValidCurrencyCode(ECLCurrencyCode code) {
        return code != null && code != UNSET;
    }
}
