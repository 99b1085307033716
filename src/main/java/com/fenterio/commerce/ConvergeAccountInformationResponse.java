/*
 * A plain data holder extending ConvergeResponse in which every member is a public String with no
 * logic. Flags such as surcharge, tokenization or healthcare settings stay as unparsed text, and
 * so do numeric values such as percentages, thresholds, maximums and counts. A reader must convert
 * and validate them. Each field stays null until something assigns it.
 */
package com.fenterio.commerce;

class ConvergeAccountInformationResponse extends ConvergeResponse {

   public String vm_friendly_name;

   public String vm_currency;

   public String vm_region;

   public String vm_level3;

   public String ContactEmail;

   public String ContactPhone1;

   public String Address1;

   public String City;

   public String StateProvince;

   public String PostalCode;

   public String POSLanguage;

   public String vm_emv_debit_preference;

   public String vm_status;

   public String MasterCard;

   public String Visa;

   public String AmEx;

   public String JCB;

   public String CUP;

   public String Discover;


   public String EnableVMM;

   public String vm_tokenization;

   public String vm_ivu_indicator;

   public String vm_market_segment;

   public String CVN;

   public String AVS;

   public String InvoiceNumber;

   public String DCC;

   public String vm_catalog;


   public String billingInvoicingEnabled;

   public String billingMerchantId;

   public String CreditSurcharge;

   public String CreditSurchargePercent;

   public String CreditSurchargeMax;

   public String PinlessDebitEnabled;

   public String pinless_debit_threshold;

   public String cvm_signature;

   public String OCTDisbursement;

   public String OCTFunding;

   public String ServiceFeeEnabled;

   public String ServiceFeeType;

   public String ServiceFeeValue;

   public String ServiceFeeRefundable;

   public String vm_healthcare;

   public String CashAdvance;

   public String FoodStamp;

   public String CashBenefit;

   /**
    * The saf_ fields are separate strings: an enabled flag plus offline count, amount, aggregate
    * and purge-day values. Nothing here ties the limits to the flag or checks that they hold
    * numbers.
    */
   public String saf_enabled;

   public String saf_offline_max_txn_count;

   public String saf_offline_max_txn_amount;

   public String saf_offline_max_aggregate_amount;

   public String saf_offline_purge_day_limit;

   public String saf_offline_proc_rec_purge_day;

}
