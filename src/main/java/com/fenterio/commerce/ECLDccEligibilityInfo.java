/*
 * Holds a dynamic currency conversion offer as values set once in the constructor and exposed
 * through one getter each, with no validation or conversion.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDccAmount;

import java.math.BigDecimal;

/**
 * A dynamic currency conversion offer: the amount in the cardholder's currency, the rate and the
 * token that completes the transaction. An info without a token means no offer.
 */
public class ECLDccEligibilityInfo {
    private final String dccToken;
    private final String cardholderAmount;
    private final String cardholderCurrency;
    private final String merchantAmount;
    private final String merchantCurrency;
    private final BigDecimal conversionRate;
    private final BigDecimal markupPercent;
    private final String rateProvider;
    private final ECLDccAmount dccAmount;

    /**
     * Every value is null here, including the token.
     */
    public ECLDccEligibilityInfo() {
        this(null, null, null, null, null, null, null, null, null);
    }

    public ECLDccEligibilityInfo(String dccToken, String cardholderAmount, String cardholderCurrency, String merchantAmount,
            String merchantCurrency, BigDecimal conversionRate, BigDecimal markupPercent, String rateProvider, ECLDccAmount dccAmount) {
        // Amounts and currencies are kept as the strings given and are not parsed, while the rate
        // and markup stay BigDecimal. Any of them may be null.
        this.dccToken = dccToken;
        this.cardholderAmount = cardholderAmount;
        this.cardholderCurrency = cardholderCurrency;
        this.merchantAmount = merchantAmount;
        this.merchantCurrency = merchantCurrency;
        this.conversionRate = conversionRate;
        this.markupPercent = markupPercent;
        this.rateProvider = rateProvider;
        this.dccAmount = dccAmount;
    }

    public String getDccToken() { return dccToken; }
    public String getCardholderAmount() { return cardholderAmount; }
    public String getCardholderCurrency() { return cardholderCurrency; }
    public String getMerchantAmount() { return merchantAmount; }
    public String getMerchantCurrency() { return merchantCurrency; }
    public BigDecimal getConversionRate() { return conversionRate; }
    public BigDecimal getMarkupPercent() { return markupPercent; }
    public String getRateProvider() { return rateProvider; }
    public ECLDccAmount getDccAmount() { return dccAmount; }
}
