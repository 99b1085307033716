/*
 * Request that adds a tip amount to an existing transaction, identified by its transaction id.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

class TipAdjustRequest extends ConvergeTransactionRequest
{
    public String ssl_txn_id;
    public String ssl_verify;

    protected TipAdjustRequest(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials credentials, ECLCurrencyCode currencyCode, ECLLanguageInformation lang, String transactionId, ECLMoney tipAmount, boolean verify)
    {
        super(terminalConfiguration,
                credentials,
                ConvergeApiTransactionType.TIP_ADJUST,
                currencyCode,
                lang);
        // ssl_tip_amount is declared in the superclass, so it is serialized along with the two
        // fields declared here.
        this.ssl_tip_amount = tipAmount.getAmount();
        this.ssl_txn_id = transactionId;
        // When verify is false, ssl_verify stays null, and RequestPayload.addField then omits it
        // from the payload.
        if (verify)
            this.ssl_verify = "Y";
    }
}
