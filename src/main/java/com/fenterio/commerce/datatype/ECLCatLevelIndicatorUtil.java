package com.fenterio.commerce.datatype;

public class ECLCatLevelIndicatorUtil {

    private ECLCatLevelIndicatorUtil() {
    }

    /**
     * Null for null and UNSET; every known level has the E4 constant of the same name.
     */
    public static ECLCatLevelIndicatorE4 convertCatLevelIndicatorToE4(ECLCatLevelIndicator catLevelIndicator) {
        return ECLCatLevelIndicator.isKnownValue(catLevelIndicator) ? ECLCatLevelIndicatorE4.valueOf(catLevelIndicator.name()) : null;
    }
}
