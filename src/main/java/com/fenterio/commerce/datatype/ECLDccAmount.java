package com.fenterio.commerce.datatype;

/**
 * A dynamic currency conversion offer: the amount in the merchant's currency and the same amount
 * in the cardholder's currency, as the gateway sent it.
 */
public class ECLDccAmount {

    private final ECLMoney amount;
    private final String cardholderAmount;
    private final String cardholderCurrency;

    public ECLDccAmount(ECLMoney amount, String cardholderAmount, String cardholderCurrency) {
        this.amount = amount;
        this.cardholderAmount = cardholderAmount;
        this.cardholderCurrency = cardholderCurrency;
    }

    public ECLMoney getAmount() {
        return amount;
    }

    public String getCardholderAmount() {
        return cardholderAmount;
    }

    public String getCardholderCurrency() {
        return cardholderCurrency;
    }
}
