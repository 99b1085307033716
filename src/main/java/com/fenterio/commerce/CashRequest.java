/*
 * Cash transaction request that forwards amounts, taxes, gratuity, tender and language to
 * ConvergeTransactionRequest, with no transaction reference.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.Collection;

class CashRequest extends ConvergeTransactionRequest {
    public CashRequest(ECLTerminalConfiguration terminalConfiguration, 
            MerchantCredentials credentials, 
            ConvergeApiTransactionType transactionType, 
            ECLMoney subtotal, 
            ECLMoney discount, 
            Collection<ECLTax> taxes, 
            ECLMoney gratuity, 
            boolean isTaxInclusive,
            CashTender tender,
            ECLLanguageInformation transactionLanguage) {
        
        // The tri-state argument is fixed at ECLTriState.NO, in the slot where LookupRequest
        // passes the transaction's partial-approval setting.
        super(terminalConfiguration, 
                credentials, 
                transactionType,
                subtotal,
                discount,
                taxes,
                gratuity,
                null,
                isTaxInclusive,
                ECLTriState.NO,
                tender,
                transactionLanguage,
                null);
    }
}
