/*
 * Magnetic-stripe request that refers to an earlier transaction through ssl_txn_id. Both
 * constructors pass partial approval as NO. The second also hands a card tender to the parent,
 * through its longer constructor with the remaining optional arguments left null or false.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;

class MagStripeTransactionByIdRequest extends ConvergeMagStripeCardTransactionRequest {

    public String ssl_txn_id;

    protected MagStripeTransactionByIdRequest(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials credentials, ConvergeApiTransactionType transactionType, ECLMoney amount, String originalTransactionId, ECLLanguageInformation transactionLanguage) {
        // No card tender is passed on this path; the id is stored after the parent is set up.
        super(terminalConfiguration, null, credentials, transactionType, amount, null, transactionLanguage, null, ECLTriState.NO);
        this.ssl_txn_id = originalTransactionId;
    }
    
    protected MagStripeTransactionByIdRequest(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials credentials, ConvergeApiTransactionType transactionType, ECLMoney amount, CardTender tender, String originalTransactionId, ECLLanguageInformation transactionLanguage) {
        super(terminalConfiguration, null, credentials, transactionType, amount, null, null, null, null, false, ECLTriState.NO, tender, transactionLanguage, null);
        this.ssl_txn_id = originalTransactionId;
    }
}
