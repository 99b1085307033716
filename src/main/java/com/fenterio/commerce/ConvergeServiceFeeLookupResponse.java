package com.fenterio.commerce;

// Plain data container for a service fee lookup
public class ConvergeServiceFeeLookupResponse extends ConvergeResponse {
    public String serviceFeeAllowed;
    public String ssl_service_fee_percent;
    /**
     * These two redeclare inherited fields, so setValueForProperty fills these copies, not the
     * superclass ones.
     */
    public String ssl_service_fee_amount;
    public String ssl_total_amount;
    public String ssl_amount;
}
