package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;

/**
 * Money that may be below zero, such as a settlement total: the amount is the magnitude and the
 * sign is kept apart.
 */
public class ECLMoneySupportingNegativeMoney extends ECLMoney {
    private final boolean negative;

    public ECLMoneySupportingNegativeMoney(ECLCurrencyCode currencyCode, long amount, boolean negative) {
        super(currencyCode, amount);
        this.negative = negative;
    }

    public boolean isNegative() {
        return negative;
    }

    /** The amount with its sign, in minor units. */
    public long getSignedAmount() {
        return negative ? -getAmount() : getAmount();
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && other instanceof ECLMoneySupportingNegativeMoney
            && ((ECLMoneySupportingNegativeMoney) other).negative == negative;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (negative ? 1 : 0);
    }

    @Override
    public String toString() {
        return negative ? "-" + super.toString() : super.toString();
    }
}
