/*
 * Holds eligibility results as raw public strings with no logic. They cover surcharge, service
 * fee, currency conversion amounts and rate, and hsa values.
 */
package com.fenterio.commerce;

class ConvergeCardEligibilityResponse extends ConvergeResponse {

    public String ssl_amount;

    public String ssl_total_amount;

    /**
     * surchargeAllowed and ssl_surcharge_allowed are separate fields, and nothing keeps them in
     * step. The same holds for the service fee pair and the hsa pair.
     */
    public String surchargeAllowed;

    public String ssl_surcharge_allowed;

    public String ssl_credit_surcharge_percent;

    public String ssl_credit_surcharge_amount;

    public String serviceFeeAllowed;

    public String ssl_service_fee_allowed;

    public String ssl_service_fee_percent;

    public String ssl_service_fee_amount;

    public String ssl_dcc_token;

    public String ssl_cardholder_amount;

    public String ssl_cardholder_currency;

    public String ssl_merchant_currency;

    public String ssl_conversion_rate;

    public String ssl_dcc_exponent;

    public String ssl_markup;

    public String ssl_dcc_rate_provider;

    public String hsa;

    public String ssl_hsa;
}
