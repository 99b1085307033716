package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;

/**
 * What the gateway answered about a surcharge or service fee for a card: whether it applies, its
 * percent and amount, and the totals with and without it.
 */
public class ECLExtraChargeLookupOutcome {
    private ECLExtraChargeType extraChargeType;
    private boolean allowExtraCharge;
    private String extraChargePercent;
    private ECLMoney extraChargeAmount;
    private boolean extraChargeAmountRequired;
    private ECLMoney totalAmount;
    private ECLMoney baseAmount;
    private String extraChargeConfirmationOption;

    ECLExtraChargeLookupOutcome() {
    }

    public ECLExtraChargeType getExtraChargeType() { return extraChargeType; }
    /** True only when the gateway said the extra charge applies to this card. */
    public boolean isAllowExtraCharge() { return allowExtraCharge; }
    public String getExtraChargePercent() { return extraChargePercent; }
    public ECLMoney getExtraChargeAmount() { return extraChargeAmount; }
    public boolean isExtraChargeAmountRequired() { return extraChargeAmountRequired; }
    /** The base amount plus the extra charge. */
    public ECLMoney getTotalAmount() { return totalAmount; }
    public ECLMoney getBaseAmount() { return baseAmount; }
    /** How the cardholder is to confirm the extra charge, as the lookup asked for it. */
    public String getExtraChargeConfirmationOption() { return extraChargeConfirmationOption; }

    public static class Builder {
        private final ECLExtraChargeLookupOutcome o = new ECLExtraChargeLookupOutcome();

        public Builder extraChargeType(ECLExtraChargeType v) { o.extraChargeType = v; return this; }
        public Builder allowExtraCharge(boolean v) { o.allowExtraCharge = v; return this; }
        public Builder extraChargePercent(String v) { o.extraChargePercent = v; return this; }
        public Builder extraChargeAmountRequired(boolean v) { o.extraChargeAmountRequired = v; return this; }
        public Builder extraChargeConfirmationOption(String v) { o.extraChargeConfirmationOption = v; return this; }

        /** amount is the gateway's decimal text, e.g. "1.50"; null or blank gives no amount. */
        public Builder extraChargeAmount(ECLCurrencyCode currencyCode, String amount) {
            o.extraChargeAmount = ECLMoneyUtil.convertStringToMoney(currencyCode, amount);
            return this;
        }

        public Builder totalAmount(ECLCurrencyCode currencyCode, String amount) {
            o.totalAmount = ECLMoneyUtil.convertStringToMoney(currencyCode, amount);
            return this;
        }

        public Builder baseAmount(ECLCurrencyCode currencyCode, String amount) {
            o.baseAmount = ECLMoneyUtil.convertStringToMoney(currencyCode, amount);
            return this;
        }

        public ECLExtraChargeLookupOutcome build() {
            return o;
        }
    }
}
