package com.fenterio.commerce;

/**
 * A receipt to output; the receipt processing listener gets it back with the result.
 */
public interface ECLReceiptInterface {
}
