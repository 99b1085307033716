/*
 * Carries card details for a lookup request. Amounts, taxes, gratuity and language come from the
 * transaction. The card is described by entry mode, encrypted track data with its KSN and format,
 * a token and sensitive card data, each copied from the lookup data. createResponse picks the
 * response class from the transaction type.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLPosEntryModeE4;
import com.fenterio.commerce.datatype.ECLPosEntryModeUtil;
import com.fenterio.commerce.datatype.ECLTriState;

class LookupRequest extends ConvergeTransactionRequest {

	public String ssl_ksn;
	public String ssl_enc_track_data;
	public String ssl_enc_track_data_format;
	public String ssl_token;
	public ECCSensitiveDataInterface ssl_card_number;
	public String ssl_entry_mode;
	
	LookupRequest(
		ECLTerminalConfiguration terminalConfiguration,
        MerchantCredentials credentials, ConvergeApiTransactionType apiType,
			ECLCardLookupData cardLookupData,
			CurrencyTransaction transaction) {
		
		super(terminalConfiguration,
              credentials,  
              apiType, // ConvergeApiTransactionType
              transaction.getSubtotal(), // amount
              transaction.getDiscount(), // discountAmount
              transaction.getTaxes(), // taxes
              transaction.getTotalGratuity(), // gratuity
              null, // transactionReference,
              transaction.getIsTaxInclusive(),
            transaction.isPartialApprovalAllowed(),
            transaction.getLanguageInformation(),
            null);
		
		// The entry mode is converted to its E4 form. A value that is not known leaves
		// ssl_entry_mode null instead of sending a code.
		ECLPosEntryModeE4 posEntryMode = ECLPosEntryModeUtil.convertCardPosEntryModeToE4(cardLookupData.getPosEntryMode(),ECLTriState.YES);
		this.ssl_entry_mode = ECLPosEntryModeE4.isKnownValue(posEntryMode)?posEntryMode.getCode():null;
		
		this.ssl_ksn = cardLookupData.getKsn();
		this.ssl_enc_track_data = cardLookupData.getEncryptedTrackData();
		// A null format leaves the field null, so getConvergeGatewayString is never called on
		// null.
		this.ssl_enc_track_data_format = cardLookupData.getTrackDataFormat()!=null?cardLookupData.getTrackDataFormat().getConvergeGatewayString():null;
		this.ssl_token = cardLookupData.getToken();
		this.ssl_card_number = cardLookupData.getCardData();
	}

    @Override
    protected ConvergeResponse createResponse() {
        // Only BIN_LOOKUP and SERVICEFEE_LOOKUP get a response object here, and every other type
        // gets null. CardEligibilityRequest overrides this to supply its own response.
        switch(transactionType) {
            case BIN_LOOKUP:
                return new ConvergeBinLookupResponse();
            case SERVICEFEE_LOOKUP:
                return new ConvergeServiceFeeLookupResponse();
            default:
                return null;
        }
    }
}
