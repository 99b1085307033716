/*
 * Holds one gateway response as public fields named after its keys, mostly strings, with list
 * fields for keys that can arrive more than once. Callers fill an instance one key/value pair at a
 * time through setValueForProperty, which finds the matching field by reflection, starting at the
 * runtime class and walking up through superclasses. Once the instance is filled,
 * checkForErrorCode turns the errorCode and errorMessage fields into an ECCError, or returns null
 * when no error code was received.
 */
package com.fenterio.commerce;

import java.lang.reflect.Field;
import java.util.ArrayList;

/*
 Keeping this class package level
 */
class ConvergeResponse {
    public String id;
    public String errorName;
    public String errorMessage;
    public String errorCode;
    public String ssl_approval_code;
    public String ssl_card_number;
    public String ssl_card_type;
    public String ssl_first_name;
    public String ssl_last_name;
    public String ssl_exp_date;
    public String ssl_amount;
    public String ssl_base_amount;
    public String ssl_tip_amount;
    public String ssl_txn_id;
    public String ssl_txn_time;
    public String ssl_result;
    public String ssl_result_message;
    public String ssl_transaction_type;
    public String ssl_account_balance;
    public String ssl_invoice_number;
    public String ssl_card_scheme;
    public String ssl_cardholder_amount;
    public String ssl_requested_amount;
    public String ssl_balance_due;
    public String ssl_refunded_amount;
    public String ssl_entry_mode;
    public String ssl_server;
    public String ssl_shift;
    public String ssl_user_id;
    public String ssl_cvv2_response;
    public String ssl_cardholder_base_amount;
    public String ssl_cardholder_tip_amount;
    public String ssl_cardholder_currency;
    public String ssl_txn_currency_code;
    public String ssl_terminal_currency;
    public String ssl_avs_response;
    public String ssl_eci_ind;
    public String ssl_account_data;
    public String ssl_response_code;
    public String ssl_issuer_response;
    public String ssl_token_response;
    public String ssl_token;
    public String ssl_add_token_response;
    public String ssl_trans_status;
    public String ssl_transaction_language;
    public String ssl_oar_data;
    public String ssl_ps2000_data;

    // Miscellaneous AVS and signature elements
    public String ssl_reference_number;     // Transaction reference number
    public String ssl_salestax;
    public String ssl_merchant_txn_id;
    public String ssl_client_txn_id;

    public String ssl_description;
    public String ssl_ship_to_company;
    public String ssl_departure_Date;
    public String ssl_completion_Date;
    public String ssl_ship_to_address1;
    public String ssl_ship_to_address2;
    public String ssl_ship_to_address3;
    public String ssl_ship_to_first_name;
    public String ssl_ship_to_last_name;
    public String ssl_ship_to_city;
    public String ssl_ship_to_country;
    public String ssl_ship_to_state;
    public String ssl_ship_to_zip;
    public String ssl_avs_address;          // Cardholder address field, if received
    public String ssl_address2;             // Cardholder address line 2, if received
    public String ssl_address3;             // Cardholder address line 3, if received
    public String ssl_company;              // Cardholder company, if received
    public String ssl_city;                 // Cardholder city, if received
    public String ssl_country;              // Cardholder country, if received
    public String ssl_state;                // Cardholder state, if received
    public String ssl_avs_zip;              // Cardholder zip, if received
    public String ssl_card_short_description;
    public String ssl_signature_image;
    public String ssl_signature_type;
    public ArrayList<String> dccoption;       // DCC transaction eligibility.
    public String ssl_conversion_rate;
    public String ssl_markup;
    public String ssl_dcc_rate_provider;
    public String ssl_update_emv_keys;
    //surcharge fee
    public String ssl_credit_surcharge_amount;
    public String ssl_credit_surcharge_total_return;
    public String ssl_credit_surcharge_refund;
    //service fee
    public String ssl_service_fee_amount;
    public String ssl_service_fee_total_return;
    public String ssl_service_fee_txn_id;
    public String ssl_service_fee_approval_code;
    public String ssl_service_fee_txn_time;

    //promo code
    public ArrayList<String> ssl_promo_code = new ArrayList<String>();

    /**
     * Both promo lists start empty at declaration because setValueForProperty appends to list
     * fields and needs an existing list; each repeated key adds one entry in arrival order.
     */
    public ArrayList<String> ssl_promo_code_name = new ArrayList<String>();

    public String ssl_cvm_signature_override_result;
    public String ssl_oct_ref_number;

    public String ssl_lane_number;
    public String ssl_txn_main_count;
    public String ssl_txn_main_amount;
    public String ssl_txn_ecg_count;
    public String ssl_txn_ecg_amount;
    public String ssl_otc_amount;
    public String ssl_prescription_amount;
    public String ssl_clinic_other_amount;
    public String ssl_dental_amount;
    public String ssl_vision_amount;
    public String ssl_transit_amount;
    public String ssl_deferred_auth_indicator;

    ConvergeResponse() {
        // dccoption must exist before the first setValueForProperty call, since list fields are
        // read and appended to rather than assigned.
        dccoption = new ArrayList<String>();
    }

    // Note that no exceptions are thrown from this function.
    // List fields get the value appended; other fields are set. The field is looked up
    // through the class hierarchy; unknown names are ignored.
    public void setValueForProperty(String name, String value) {
        // Lookup starts at the runtime class, so a subclass field of the same name wins. For a
        // ConvergeServiceFeeLookupResponse, ssl_amount is set on the subclass field and the
        // inherited ssl_amount stays null.
        Class responseClass = this.getClass();
        while(responseClass != null) {
            try {
                Field f = responseClass.getDeclaredField(name);
                // Only fields declared exactly as ArrayList are treated as lists, and their values
                // accumulate: two dccoption pairs give a two-element list. A repeated string key
                // keeps the last value.
                if (f.getType().equals(ArrayList.class)){
                    ArrayList<String> array = (ArrayList<String>) f.get(this);
                    array.add(value);
                } else {
                    f.set(this, value);
                }
                return;
            } catch (Exception e) {
                // Any failure moves the search one class up, whether there is no such field, the
                // value cannot be assigned or the list is null. Past Object the class becomes
                // null, the loop ends and the pair is dropped.
                responseClass = responseClass.getSuperclass();
            }
        }
    }

    /**
     * Returns null when errorCode is null or blank after trimming, and otherwise always returns an
     * error object. For example, " 5 " trims to "5" and goes to ConvergeResponseMapper with
     * errorMessage. "0" gives an Unknown Converge error carrying errorMessage, and "x1" fails
     * parsing and gives ECLTransactionResponseBad without the message.
     */
    protected ECCError checkForErrorCode()
    {
        ECCError result = null;

        if (errorCode != null) {
            String errorCodeTrimmed = errorCode.trim();

            if(errorCodeTrimmed.length() > 0) {
                try {
                    int errorCodeValue = Integer.parseInt(errorCodeTrimmed);
                    if (0 != errorCodeValue) {
                        result = ConvergeResponseMapper.toCommerceError(errorCodeValue, errorMessage);
                    } else {
                        result = new ECLConvergeError(ECLConvergeError.Codes.Unknown, errorMessage);
                    }
                } catch (NumberFormatException errorParseInt) {
                    result = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad);
                }
            }
        }

        return result;
    }

}
