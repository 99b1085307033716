package com.fenterio.commerce;

/**
 * A transaction the app hands to the transaction processor.
 */
public interface ECLTransactionInterface {

    ECLTransactionType getType();
}
