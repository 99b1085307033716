package com.fenterio.commerce.datatype;

/**
 * How the card reader read the card.
 */
public enum ECLPosEntryMode {
    UNSET,
    MANUAL_ENTRY,
    SWIPE,
    CONTACTLESS_MAGSTRIPE,
    EMV_CHIP,
    EMV_CONTACTLESS,
    EMV_CHIP_MSR_FALLBACK
}
