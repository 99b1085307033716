/*
 * Adds raw public string fields to the base response: the ssl_icc_ values, MAC value and amount,
 * trace audit number, processing and debit response codes, and retrieval reference number. None
 * are parsed or checked here.
 */
package com.fenterio.commerce;

class ConvergeEmvResponse extends ConvergeResponse {

    public String ssl_icc_cardtype;

    public String ssl_icc_cvmr;

    public String ssl_icc_aid;

    public String ssl_icc_iad;

    public String ssl_icc_tvr;

    public String ssl_icc_tsi;

    public String ssl_icc_issuerscript;

    public String ssl_icc_csn;

    public String ssl_icc_atc;

    public String ssl_icc_arpc;

    public String ssl_icc_app_name;

    public String ssl_mac_value;

    public String ssl_mac_amount;

    public String ssl_sys_trace_audit_no;

    public String ssl_processing_code;

    public String ssl_debit_response_code;

    public String ssl_retrieval_reference_number;
}
