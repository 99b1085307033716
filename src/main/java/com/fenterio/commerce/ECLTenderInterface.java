package com.fenterio.commerce;

/**
 * The means of payment the app hands to the transaction processor together with a transaction.
 */
public interface ECLTenderInterface {

    ECLTenderType getType();

    boolean isCard();

    boolean isCreditCard();

    boolean isDebitCard();

    boolean isTokenizedCard();

    boolean hasMagStripeData();
}
