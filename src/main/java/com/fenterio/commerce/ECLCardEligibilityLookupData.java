package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeType;

/**
 * The card to check for surcharge, service fee or DCC eligibility, how it was entered, and the
 * extra charge the app asks about.
 */
public class ECLCardEligibilityLookupData extends ECLCardLookupData {
    private ECLCardEntryType source = ECLCardEntryType.UNKNOWN;
    private ECLExtraChargeType extraChargeLookupType;
    private boolean extraChargeAmountRequired;
    private String extraChargeConfirmationOption;

    ECLCardEligibilityLookupData() {
    }

    public ECLCardEntryType getSource() {
        return source;
    }

    public ECLExtraChargeType getExtraChargeLookupType() {
        return extraChargeLookupType;
    }

    /**
     * True when the outcome must state the extra charge as an amount, not only a percentage.
     */
    public boolean isExtraChargeAmountRequired() {
        return extraChargeAmountRequired;
    }

    /**
     * How the cardholder confirms the extra charge; passed through to the lookup outcome.
     */
    public String getExtraChargeConfirmationOption() {
        return extraChargeConfirmationOption;
    }

    public static class Builder extends ECLCardLookupData.AbstractBuilder<ECLCardEligibilityLookupData.Builder, ECLCardEligibilityLookupData> {

        public Builder() {
            super(new ECLCardEligibilityLookupData());
        }

        public Builder source(ECLCardEntryType source) {
            data.source = source;
            return this;
        }

        public Builder extraCharge(ECLExtraChargeType lookupType, boolean amountRequired, String confirmationOption) {
            data.extraChargeLookupType = lookupType;
            data.extraChargeAmountRequired = amountRequired;
            data.extraChargeConfirmationOption = confirmationOption;
            return this;
        }
    }
}
