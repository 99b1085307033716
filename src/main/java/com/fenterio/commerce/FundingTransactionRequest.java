/*
 * Converge transaction request that sets ssl_oct_funding_indicator to "1" and takes its currency
 * from the terminal configuration, which therefore must not be null.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;

class FundingTransactionRequest extends ConvergeTransactionRequest {

    public String ssl_oct_funding_indicator = "1";

    public FundingTransactionRequest(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials credentials, ConvergeApiTransactionType type, ECLLanguageInformation transactionLanguage) {
        super(terminalConfiguration, credentials, type, terminalConfiguration.getCurrencyCode(), transactionLanguage);
    }
}
