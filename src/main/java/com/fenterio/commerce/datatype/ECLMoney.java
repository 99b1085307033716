/*
 * Immutable money value: a currency plus a whole count of its minor units, compared by value and
 * printed as a decimal through ECLMoneyUtil.
 */
package com.fenterio.commerce.datatype;

import java.util.Objects;

/**
 * An amount in the minor units of its currency: 1234 USD is 12.34 dollars.
 */
public class ECLMoney {

    private final ECLCurrencyCode currencyCode;
    /**
     * Minor units: USD 1234 is 12.34, while JPY 1234 is 1234 yen.
     */
    private final long amount;

    public ECLMoney(ECLCurrencyCode currencyCode, long amount) {
        this.currencyCode = currencyCode;
        this.amount = amount;
    }

    public ECLCurrencyCode getCurrencyCode() {
        return currencyCode;
    }

    public long getAmount() {
        return amount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ECLMoney other = (ECLMoney) o;
        // Equal amounts in different currencies are not equal.
        return amount == other.amount && currencyCode == other.currencyCode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(currencyCode, amount);
    }

    /**
     * The decimal amount and the currency, e.g. "12.34 USD".
     */
    @Override
    public String toString() {
        // With a null currency the factor is 100, so 1234 prints as "12.34 null".
        return ECLMoneyUtil.formatLongAmountAsStringAmount(amount, ECLMoneyUtil.getCurrencyFactor(currencyCode)) + " " + currencyCode;
    }
}
