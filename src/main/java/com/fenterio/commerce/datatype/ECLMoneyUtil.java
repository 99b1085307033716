package com.fenterio.commerce.datatype;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Converts between the gateway's decimal amounts ("12.34") and money in minor units.
 */
public class ECLMoneyUtil {

    private static final int DEFAULT_MINOR_UNITS = 2;

    private ECLMoneyUtil() {
    }

    /**
     * 10 to the power of the currency's minor units; 100 for null and UNSET.
     */
    public static long getCurrencyFactor(ECLCurrencyCode currencyCode) {
        return BigDecimal.ONE.movePointRight(minorUnits(currencyCode)).longValue();
    }

    /**
     * Null or blank text and text that is not a number give null.
     */
    public static ECLMoney convertStringToMoney(ECLCurrencyCode currencyCode, String amount) {
        if (ECLStringUtil.isNullOrEmpty(amount, true)) {
            return null;
        }
        try {
            return new ECLMoney(currencyCode, toMinorUnits(amount, currencyCode));
        } catch (NumberFormatException | ArithmeticException e) {
            return null;
        }
    }

    /**
     * Reads a decimal amount ("12.34", "12.3", "12", "-5.00", "1,234.56") in the currency given by
     * its alphabetic code; an unknown code counts two decimals.
     *
     * @throws NumberFormatException for null or text that is not a number
     */
    public static long convertStringToAmount(String amount, String currencyCodeText) {
        return toMinorUnits(amount, ECLCurrencyCode.getCurrencyCodeFromString(currencyCodeText));
    }

    /**
     * Integer.MAX_VALUE when the text is null, blank or not a number.
     */
    public static long convertStringToAmountOrToIntegerMax(String amount, ECLCurrencyCode currencyCode) {
        if (!ECLStringUtil.isNullOrEmpty(amount, true)) {
            try {
                return toMinorUnits(amount, currencyCode);
            } catch (NumberFormatException | ArithmeticException e) {
                // falls through to the limit
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Takes an amount in major units (50 USD gives 5000), rounding half up to the minor unit.
     * Null gives null.
     */
    public static ECLMoney mintMoneyFromBigDecimal(ECLCurrencyCode currencyCode, BigDecimal amount) {
        if (amount == null) {
            return null;
        }
        return new ECLMoney(currencyCode, amount.movePointRight(minorUnits(currencyCode)).setScale(0, RoundingMode.HALF_UP).longValueExact());
    }

    /**
     * The amount as a plain decimal with as many decimals as the factor has zeros: 1234 with
     * factor 100 gives "12.34", with factor 1 "1234". A null factor counts as 100; null amount
     * gives null.
     */
    public static String formatLongAmountAsStringAmount(Long amount, Long currencyFactor) {
        if (amount == null) {
            return null;
        }
        int decimals = currencyFactor == null ? DEFAULT_MINOR_UNITS : Long.toString(currencyFactor).length() - 1;
        return BigDecimal.valueOf(amount, decimals).toPlainString();
    }

    /**
     * A null operand counts as absent, so the other one is returned. The result takes the first
     * valid currency.
     *
     * @throws IllegalArgumentException when both have different valid currencies
     */
    public static ECLMoney add(ECLMoney first, ECLMoney second) {
        if (first == null || second == null) {
            return first == null ? second : first;
        }
        return new ECLMoney(commonCurrency(first, second), first.getAmount() + second.getAmount());
    }

    /**
     * Subtracting null leaves the first operand; subtracting from null gives null.
     *
     * @throws IllegalArgumentException when both have different valid currencies
     */
    public static ECLMoney subtract(ECLMoney first, ECLMoney second) {
        if (first == null || second == null) {
            return first;
        }
        return new ECLMoney(commonCurrency(first, second), first.getAmount() - second.getAmount());
    }

    private static ECLCurrencyCode commonCurrency(ECLMoney first, ECLMoney second) {
        ECLCurrencyCode firstCurrency = first.getCurrencyCode();
        ECLCurrencyCode secondCurrency = second.getCurrencyCode();
        if (ECLCurrencyCode.isValidCurrencyCode(firstCurrency) && ECLCurrencyCode.isValidCurrencyCode(secondCurrency) && firstCurrency != secondCurrency) {
            throw new IllegalArgumentException("Currency mismatch: " + firstCurrency + " and " + secondCurrency);
        }
        return ECLCurrencyCode.isValidCurrencyCode(firstCurrency) ? firstCurrency : secondCurrency;
    }

    private static int minorUnits(ECLCurrencyCode currencyCode) {
        return currencyCode == null ? DEFAULT_MINOR_UNITS : currencyCode.getMinorUnits();
    }

    private static long toMinorUnits(String amount, ECLCurrencyCode currencyCode) {
        if (amount == null) {
            throw new NumberFormatException("null amount");
        }
        BigDecimal value = new BigDecimal(amount.trim().replace(",", ""));
        return value.movePointRight(minorUnits(currencyCode)).setScale(0, RoundingMode.HALF_UP).longValueExact();
    }
}
