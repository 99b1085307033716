package com.fenterio.commerce;

/**
 * Where a receipt goes.
 */
public enum ECLReceiptOutputType {
    PRINTER,
    EMAIL,
    FILE
}
