package com.fenterio.commerce.datatype;

/**
 * Who authorized the transaction.
 */
public enum ECLTransactionAuthorizationMode {
    ISSUER,
    /** Not authorized yet: stored while the gateway could not be reached, sent to it later. */
    DEFERRED
}
