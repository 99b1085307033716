/*
 * Builds a mag-stripe card request whose transaction type is chosen by the caller. On top of the
 * base request it adds two fields taken from the tender's mag-stripe card data: the ICC fallback
 * flag and the card type. The card type is "debit" only for DEBIT cards and "credit" for
 * everything else, and it can be changed after construction.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.Collection;

class MagStripeCardRequest extends ConvergeMagStripeCardTransactionRequest {
    /**
     * Holds "Y" or "N", set through setIccFallback.
     */
    protected String ssl_icc_fallback;

    /**
     * Holds "credit" or "debit".
     */
    protected String ssl_card_type;

    private static final String YES_VALUE = "Y";
    private static final String NO_VALUE = "N";


    public MagStripeCardRequest (ECLTerminalConfiguration terminalConfiguration,
                                 ECLHistorianInterface historian,
                                 MerchantCredentials credentials,
                                 ConvergeApiTransactionType transactionType,
                                 ECLMoney subTotal,
                                 ECLMoney discount,
                                 Collection<ECLTax> taxes,
                                 ECLMoney gratuity,
                                 ECLExtraChargeInfo extraChargeInfo,
                                 boolean isTaxInclusive,
                                 ECLTriState isPartialApprovalAllowed,
                                 CardTender tender,
                                 ECLLanguageInformation transactionLanguage,
                                 ECLCardReaderAttributes cardReaderAttributes) {
        super(terminalConfiguration, historian, credentials, transactionType, subTotal, discount, taxes, gratuity, extraChargeInfo, isTaxInclusive, isPartialApprovalAllowed, tender, transactionLanguage, cardReaderAttributes);

        ECLMagStripeCardData cardData = tender.getMagStripeCardData();
        this.setIccFallback(cardData.getFallback());
        // Only ECLCardType.DEBIT gives debit; any other type, including null, is sent as credit.
        if (isDebitCard(cardData.getCardType())) {
            setTypeToDebitCard();
        } else {
            setTypeToCreditCard();
        }
    }

    /**
     * Public, so callers can override the type chosen in the constructor.
     */
    public void setTypeToCreditCard() {
        this.ssl_card_type = "credit";
    }

    public void setTypeToDebitCard() {
        this.ssl_card_type = "debit";
    }

    void setIccFallback(boolean isFallback)
    {
        this.ssl_icc_fallback = isFallback ? YES_VALUE : NO_VALUE;
    }

    /**
     * True only when the stored value is "Y"; a null field reads as false.
     */
    boolean isIccFallback() {
        return this.YES_VALUE.equals(this.ssl_icc_fallback);
    }

    private boolean isDebitCard(ECLCardType cardType)
    {
        return (cardType == ECLCardType.DEBIT) ? true : false;
    }
}
