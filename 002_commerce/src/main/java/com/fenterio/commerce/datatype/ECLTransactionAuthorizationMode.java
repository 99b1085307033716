package com.fenterio.commerce.datatype;

/**
 * Who authorized the transaction.
 */
public enum ECLTransactionAuthorizationMode {
    ISSUER
}
