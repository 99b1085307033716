/*
 * Magnetic-stripe request whose transaction type is fixed to MONEY_TRANSFER_OCT_CREDITCARD.
 * Callers supply amount, tender, language, reader attributes and a reference number, which is kept
 * in ssl_oct_ref_number.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;

/**
 * This class handles magstripped initiated Money Transfer using card,
 * Ex. Original Credit Transaction (OCT)
 */
class MagStripeMoneyTransferRequest extends ConvergeMagStripeCardTransactionRequest {
    
    protected String ssl_oct_ref_number;

    protected MagStripeMoneyTransferRequest(ECLTerminalConfiguration terminalConfiguration,
            MerchantCredentials credentials, ECLMoney amount,
            CardTender tender, ECLLanguageInformation transactionLanguage, String octRefNumber,
            ECLCardReaderAttributes cardReaderAttributes) {
        // Partial approval is always passed as NO and the tax-inclusive flag as false; the other
        // optional arguments go to the parent as null.
        super(terminalConfiguration, null, credentials,
                ConvergeApiTransactionType.MONEY_TRANSFER_OCT_CREDITCARD, amount, null, null,
                null, null, false, ECLTriState.NO, tender, transactionLanguage,
                cardReaderAttributes);
        this.ssl_oct_ref_number = octRefNumber;
    }

}
