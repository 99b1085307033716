package com.fenterio.commerce.datatype;

/**
 * Whether pinless debit is enabled, and the amount up to which no PIN is asked for.
 */
public class ECLPinlessDebitPreference {

    private final boolean enabled;
    private final ECLMoney thresholdAmount;

    public ECLPinlessDebitPreference(boolean enabled, ECLMoney thresholdAmount) {
        this.enabled = enabled;
        this.thresholdAmount = thresholdAmount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ECLMoney getThresholdAmount() {
        return thresholdAmount;
    }
}
