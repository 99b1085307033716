/*
 * Converge void request that adds the id of the transaction to void to the common request fields;
 * the caller's voidType sets the transaction type passed to the base request.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;

class VoidTransactionRequest extends ConvergeTransactionRequest {
	public String ssl_txn_id;
	
	public VoidTransactionRequest(
			ECLTerminalConfiguration terminalConfiguration,
			MerchantCredentials credentials,
			ConvergeApiTransactionType voidType,
			String transId,
	        ECLCurrencyCode currencyCode,
	        ECLLanguageInformation transactionLanguage) {
		super(terminalConfiguration, credentials, voidType, currencyCode,transactionLanguage );
		this.ssl_txn_id = transId;
	}
}
