/*
 * Holds surcharge amounts, percent, total and hsa flags as raw public strings, each null until
 * assigned.
 */
package com.fenterio.commerce;

public class ConvergeBinLookupResponse extends ConvergeResponse {

   public String surchargeAllowed;

   public String ssl_credit_surcharge_percent;

   public String ssl_credit_surcharge_amount;

   public String ssl_total_amount;

   public String ssl_amount;

   public String hsa;
}
