/*
 * Builds an EMV card request that refers to an earlier transaction by its id, for a transaction
 * type chosen by the caller.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;

class TransactionReferenceRequest extends EmvCardTransactionRequest
{
    public String ssl_txn_id;


    protected TransactionReferenceRequest (ECLTerminalConfiguration terminalConfiguration,
                                           MerchantCredentials credentials,
                                           ConvergeApiTransactionType transactionType,
                                           ECLMoney subTotal,
                                           CardTender tender,
                                           String originalTransactionId,
                                           ECLLanguageInformation transactionLanguage)
    {
        // Only the subtotal is sent. No historian is passed, so bad responses use the base
        // handling without search recovery, and no card reader attributes are passed.
        super (terminalConfiguration, null, credentials, transactionType, subTotal, null, null, null, null, false, ECLTriState.NO,
                tender, transactionLanguage, null);

        // The original transaction's id, sent so the gateway can find the transaction being
        // referred to.
        this.ssl_txn_id = originalTransactionId;
    }
}
