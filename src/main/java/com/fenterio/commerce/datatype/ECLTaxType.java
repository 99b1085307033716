package com.fenterio.commerce.datatype;

/**
 * General sales tax, or the Puerto Rico IVU state and municipality taxes.
 */
public enum ECLTaxType {
    SALE_GENERAL,
    IVU_STATE,
    IVU_MUNICIPALITY
}
