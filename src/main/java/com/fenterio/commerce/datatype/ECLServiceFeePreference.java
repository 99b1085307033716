package com.fenterio.commerce.datatype;

import java.math.BigDecimal;

/**
 * Whether the account charges a service fee, of which type and value, and whether the fee is
 * refunded with the transaction.
 */
public class ECLServiceFeePreference {

    private final boolean serviceFeeAllowed;
    private final ECLExtraChargeType serviceFeeType;
    private final BigDecimal serviceFeePercent;
    private final ECLMoney serviceFeeAmount;
    private final boolean refundAllowed;

    private ECLServiceFeePreference(Builder builder) {
        this.serviceFeeAllowed = builder.serviceFeeAllowed;
        this.serviceFeeType = builder.serviceFeeType;
        this.serviceFeePercent = builder.serviceFeeType == ECLExtraChargeType.SERVICE_FEE_PERCENTAGE ? builder.serviceFeePercent : null;
        this.serviceFeeAmount = builder.serviceFeeType == ECLExtraChargeType.SERVICE_FEE_FIXED_AMOUNT ? builder.serviceFeeAmount : null;
        this.refundAllowed = builder.refundAllowed;
    }

    public boolean isServiceFeeAllowed() {
        return serviceFeeAllowed;
    }

    /**
     * SERVICE_FEE_PERCENTAGE, SERVICE_FEE_FIXED_AMOUNT, or null when the gateway sent neither.
     */
    public ECLExtraChargeType getServiceFeeType() {
        return serviceFeeType;
    }

    /**
     * Set only for the percentage type.
     */
    public BigDecimal getServiceFeePercent() {
        return serviceFeePercent;
    }

    /**
     * Set only for the fixed amount type.
     */
    public ECLMoney getServiceFeeAmount() {
        return serviceFeeAmount;
    }

    public boolean isRefundAllowed() {
        return refundAllowed;
    }

    /**
     * Takes the gateway's raw texts: "Y" allows (case-insensitive); a type starting with P is a
     * percentage and one starting with F a fixed amount. The value is read as both, and build()
     * keeps the one the type names.
     */
    public static class Builder {
        private boolean serviceFeeAllowed;
        private ECLExtraChargeType serviceFeeType;
        private BigDecimal serviceFeePercent;
        private ECLMoney serviceFeeAmount;
        private boolean refundAllowed;

        public Builder allowServiceFee(String allow) {
            this.serviceFeeAllowed = ECLStringUtil.isYes(allow);
            return this;
        }

        public Builder serviceFeeType(String type) {
            String normalizedType = type == null ? "" : type.trim().toUpperCase();
            this.serviceFeeType = normalizedType.startsWith("P") ? ECLExtraChargeType.SERVICE_FEE_PERCENTAGE
                    : normalizedType.startsWith("F") ? ECLExtraChargeType.SERVICE_FEE_FIXED_AMOUNT : null;
            return this;
        }

        public Builder serviceFeePercent(String percent) {
            this.serviceFeePercent = ECLStringUtil.parseDecimal(percent);
            return this;
        }

        public Builder serviceFeeAmount(ECLCurrencyCode currencyCode, String amount) {
            this.serviceFeeAmount = ECLMoneyUtil.convertStringToMoney(currencyCode, amount);
            return this;
        }

        public Builder allowRefund(String allow) {
            this.refundAllowed = ECLStringUtil.isYes(allow);
            return this;
        }

        public ECLServiceFeePreference build() {
            return new ECLServiceFeePreference(this);
        }
    }
}
