package com.fenterio.commerce.datatype.debit;

import com.fenterio.commerce.datatype.ECLCardBrand;

import java.util.EnumMap;
import java.util.Map;

/**
 * The debit network choice for each card brand.
 */
public class ECLDebitNetworkPreferences {

    private final Map<ECLCardBrand, ECLDebitNetworkChoice> preferences = new EnumMap<>(ECLCardBrand.class);

    public void setPreference(ECLCardBrand cardBrand, ECLDebitNetworkChoice choice) {
        preferences.put(cardBrand, choice);
    }

    /**
     * UNKNOWN for a brand without a preference.
     */
    public ECLDebitNetworkChoice getPreference(ECLCardBrand cardBrand) {
        return preferences.getOrDefault(cardBrand, ECLDebitNetworkChoice.UNKNOWN);
    }
}
