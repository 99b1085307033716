/*
 * Builds a forced credit card sale on the mag-stripe transaction base. The transaction type is
 * fixed to SALE_CREDITCARD_FORCE, and all amount, tax, gratuity, tender and reader inputs are
 * passed through unchanged. The only field this class adds is the approval code, taken from the
 * tender's voice referral authorization code.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.Collection;

/** Force sale request for a credit card, carrying the voice referral approval code. */
class ForceCreditCardSaleRequest extends ConvergeMagStripeCardTransactionRequest {

    /**
     * Approval code obtained by voice referral and sent with the forced sale.
     */
    protected String ssl_approval_code;

    protected ForceCreditCardSaleRequest(ECLTerminalConfiguration terminalConfiguration,
                                         ECLHistorianInterface historianInterface,
                                         MerchantCredentials credentials,
                                         ECLMoney subTotal,
                                         ECLMoney discount,
                                         Collection<ECLTax> taxes,
                                         ECLMoney gratuity,
                                         ECLExtraChargeInfo extraChargeInfo,
                                         boolean isTaxInclusive,
                                         ECLTriState isPartialApprovalAllowed,
                                         CardTender tender,
                                         ECLLanguageInformation transactionLanguage,
                                         ECLCardReaderAttributes cardReaderAttributes)
    {
        // The type is fixed here, so callers cannot create this request with any other transaction
        // type.
        super (terminalConfiguration, historianInterface, credentials, ConvergeApiTransactionType.SALE_CREDITCARD_FORCE, subTotal,
                discount, taxes, gratuity, extraChargeInfo, isTaxInclusive,
                isPartialApprovalAllowed, tender, transactionLanguage, cardReaderAttributes);

        // Read from the tender after the base constructor has run; whatever the tender holds,
        // including null, is sent as is.
        this.ssl_approval_code = tender.getVoiceReferralAuthorizationCode();
    }

}
