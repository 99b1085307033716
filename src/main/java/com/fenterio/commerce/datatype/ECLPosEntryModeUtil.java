/*
 * Maps the reader's entry mode to the gateway's entry mode constant; manual entry is the only case
 * that also needs the card-present flag to choose between two codes.
 */
package com.fenterio.commerce.datatype;

public class ECLPosEntryModeUtil {

    private ECLPosEntryModeUtil() {
    }

    /**
     * Manual entry counts as card present only for YES. Null and UNSET give UNKNOWN.
     */
    public static ECLPosEntryModeE4 convertCardPosEntryModeToE4(ECLPosEntryMode posEntryMode, ECLTriState cardPresent) {
        // Checked first because switching on a null enum throws NullPointerException.
        if (posEntryMode == null) {
            return ECLPosEntryModeE4.UNKNOWN;
        }
        switch (posEntryMode) {
            case MANUAL_ENTRY:
                // Anything but YES, null included, gives card not present (code 01).
                return cardPresent == ECLTriState.YES ? ECLPosEntryModeE4.MANUAL_ENTRY_CARD_PRESENT : ECLPosEntryModeE4.MANUAL_ENTRY_CARD_NOT_PRESENT;
            case SWIPE:
                return ECLPosEntryModeE4.SWIPED;
            case CONTACTLESS_MAGSTRIPE:
                return ECLPosEntryModeE4.CONTACTLESS_MAGSTRIPE;
            case EMV_CHIP:
                return ECLPosEntryModeE4.EMV_CHIP;
            case EMV_CONTACTLESS:
                return ECLPosEntryModeE4.EMV_CONTACTLESS;
            case EMV_CHIP_MSR_FALLBACK:
                return ECLPosEntryModeE4.EMV_CHIP_MSR_FALLBACK;
            // Reached for UNSET, which gives UNKNOWN, whose code is null.
            default:
                return ECLPosEntryModeE4.UNKNOWN;
        }
    }
}
