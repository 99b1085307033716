/*
 * Builds a Converge completion request that refers back to an earlier transaction by its id. Each
 * of the three constructors first lets the parent set up the shared request fields and then stores
 * the given id in ssl_txn_id. They differ only in what else reaches the parent: a currency code
 * alone, an amount with a partial-approval flag, or a subtotal with taxes, a tax-inclusive flag, a
 * partial-approval flag and a card tender.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.Collection;

class CompletionTransactionRequest extends ConvergeTransactionRequest {

    public String ssl_txn_id;

    /**
     * Variant with no amount; the currency code is handed to the parent instead.
     */
    public CompletionTransactionRequest(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials credentials, ConvergeApiTransactionType completionType,
                                        String transId, ECLCurrencyCode currencyCode, ECLLanguageInformation languageInformation) {
        super(terminalConfiguration, credentials, completionType, currencyCode, languageInformation);
        ssl_txn_id = transId;
    }

    public CompletionTransactionRequest(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials credentials, ConvergeApiTransactionType transactionType, ECLMoney amount, String transId, ECLLanguageInformation languageInformation, ECLTriState isPartialApprovalAllowed) {
        super(terminalConfiguration, credentials, transactionType, amount, null, null, null, null, false, isPartialApprovalAllowed, languageInformation, null);
        this.ssl_txn_id = transId;
    }

    public CompletionTransactionRequest(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials credentials, ConvergeApiTransactionType transactionType, String transId, ECLMoney subTotal, Collection<ECLTax> taxes, boolean isTaxInclusive, ECLTriState isPartialApprovalAllowed, CardTender tender, ECLLanguageInformation languageInformation) {
        super(terminalConfiguration, credentials, transactionType, subTotal, null, taxes, null, null, isTaxInclusive, isPartialApprovalAllowed, tender, languageInformation, null);
        this.ssl_txn_id = transId;
    }

}
