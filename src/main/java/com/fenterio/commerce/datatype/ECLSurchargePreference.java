package com.fenterio.commerce.datatype;

import java.math.BigDecimal;

/**
 * Whether the account adds a credit surcharge, and its percentage.
 */
public class ECLSurchargePreference {

    private final boolean creditSurchargeAllowed;
    private final BigDecimal creditSurchargePercent;

    private ECLSurchargePreference(Builder builder) {
        this.creditSurchargeAllowed = builder.creditSurchargeAllowed;
        this.creditSurchargePercent = builder.creditSurchargePercent;
    }

    public boolean isCreditSurchargeAllowed() {
        return creditSurchargeAllowed;
    }

    /**
     * Null when the gateway sent no readable percentage.
     */
    public BigDecimal getCreditSurchargePercent() {
        return creditSurchargePercent;
    }

    /**
     * Takes the gateway's raw texts: "Y" allows (case-insensitive), a decimal gives the percentage.
     */
    public static class Builder {
        private boolean creditSurchargeAllowed;
        private BigDecimal creditSurchargePercent;

        public Builder allowCreditSurcharge(String allow) {
            this.creditSurchargeAllowed = ECLStringUtil.isYes(allow);
            return this;
        }

        public Builder creditSurchargePercent(String percent) {
            this.creditSurchargePercent = ECLStringUtil.parseDecimal(percent);
            return this;
        }

        public ECLSurchargePreference build() {
            return new ECLSurchargePreference(this);
        }
    }
}
