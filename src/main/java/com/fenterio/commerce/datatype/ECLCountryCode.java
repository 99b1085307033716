package com.fenterio.commerce.datatype;

/**
 * Countries named by their ISO 3166 alpha-3 code.
 */
public enum ECLCountryCode {
    UNKNOWN,
    USA,
    CAN,
    PRI,
    MEX,
    GBR,
    IRL;

    /**
     * Case-insensitive; null and unlisted codes give UNKNOWN.
     */
    public static ECLCountryCode getCountryCodeFromIsoAlpha3(String isoAlpha3) {
        if (isoAlpha3 != null) {
            for (ECLCountryCode country : values()) {
                if (country != UNKNOWN && country.name().equalsIgnoreCase(isoAlpha3.trim())) {
                    return country;
                }
            }
        }
        return UNKNOWN;
    }
}
