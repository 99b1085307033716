package com.fenterio.commerce;

/**
 * A receipt the gateway can send itself, because it names the transaction.
 */
interface ReceiptInfoProvider {
    String getTransactionIdentifier();
}
