package com.fenterio.commerce.datatype;

/**
 * A credit surcharge, or a service fee given as a percentage or as a fixed amount.
 */
public enum ECLExtraChargeType {
    SERVICE_FEE_PERCENTAGE,
    SERVICE_FEE_FIXED_AMOUNT,
    CREDIT_SURCHARGE
}
