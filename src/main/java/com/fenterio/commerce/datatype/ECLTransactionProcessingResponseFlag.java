/*
 * Response flag marking that authorization request MAC validation failed.
 */
package com.fenterio.commerce.datatype;

public enum ECLTransactionProcessingResponseFlag {
    AUTH_REQUEST_MAC_VALIDATION_FAILED
}
