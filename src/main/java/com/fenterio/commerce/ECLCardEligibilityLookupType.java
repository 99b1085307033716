package com.fenterio.commerce;

/**
 * What a card eligibility lookup asks the gateway about.
 */
public enum ECLCardEligibilityLookupType {
    CREDIT_SURCHARGE,
    SERVICE_FEE,
    DCC
}
