package com.fenterio.commerce;

/**
 * Result of a card eligibility lookup. Each part is null when it was not asked for.
 */
public class ECLCardEligibilityInfo {
    private final ECLExtraChargeLookupOutcome extraChargeLookupOutcome;
    private final ECLDccEligibilityInfo dccEligibilityInfo;

    public ECLCardEligibilityInfo(ECLExtraChargeLookupOutcome extraChargeLookupOutcome, ECLDccEligibilityInfo dccEligibilityInfo) {
        this.extraChargeLookupOutcome = extraChargeLookupOutcome;
        this.dccEligibilityInfo = dccEligibilityInfo;
    }

    public ECLExtraChargeLookupOutcome getExtraChargeLookupOutcome() {
        return extraChargeLookupOutcome;
    }

    public ECLDccEligibilityInfo getDccEligibilityInfo() {
        return dccEligibilityInfo;
    }
}
