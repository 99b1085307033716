package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;

/**
 * Builds an OCT money-transfer request as an EMV card transaction. It sends only the subtotal plus
 * the caller's reference number.
 */
class MoneyTransferOctRequest extends EmvCardTransactionRequest {

    protected String ssl_oct_ref_number;

    protected MoneyTransferOctRequest(ECLTerminalConfiguration terminalConfiguration,
                                      MerchantCredentials credentials,
                                      ECLMoney subTotal,
                                      CardTender tender,
                                      ECLLanguageInformation transactionLanguage,
                                      String octRefNumber,
                                      ECLCardReaderAttributes cardReaderAttributes)
    {
        // No historian is passed, so a bad response skips the search recovery. Discount, taxes,
        // gratuity and extra charges are null, the amount is not tax-inclusive, and partial
        // approval is NO.
        super (terminalConfiguration, null, credentials, ConvergeApiTransactionType.MONEY_TRANSFER_OCT_EMVCARD, subTotal, null, null, null, null, false, ECLTriState.NO,
                tender, transactionLanguage, cardReaderAttributes);

        this.ssl_oct_ref_number = octRefNumber;
    }
}
