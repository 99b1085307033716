package com.fenterio.commerce;

/**
 * How the card data was captured.
 */
public enum ECLCardEntryType {
    UNSET,
    UNKNOWN,
    SWIPE,
    EMV_CONTACT,
    EMV_PROXIMITY,
    MSD_PROXIMITY,
    MANUALLY_ENTERED,
    MOBILE,
    TOKEN
}
