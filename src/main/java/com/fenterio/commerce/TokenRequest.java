/*
 * Builds a card-not-present transaction that charges a stored card token instead of a card number.
 * The amounts, taxes, gratuity and approval flags come from the transaction and go to the
 * superclass constructor. After that, this constructor sets the token fields and overrides the
 * entry fields.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryModeE4;

class TokenRequest extends ConvergeTransactionRequest
{
    public String ssl_token;
    public String ssl_exp_date;
    public String ssl_card_present;


    protected TokenRequest(ECLTerminalConfiguration terminalConfiguration,
                           MerchantCredentials credentials,
                           ConvergeApiTransactionType convergeApiTransactionType,
                           CurrencyTransaction transaction,
                           CardTender tokenizedCardTender)
    {
        super(terminalConfiguration,
            credentials,
            convergeApiTransactionType,
            transaction.getSubtotal(),
            transaction.getDiscount(),
            transaction.getTaxes(),
            transaction.getTotalGratuity(),
            transaction.getExtraChargeInfo(),
            transaction.getIsTaxInclusive(),
            transaction.isPartialApprovalAllowed(),
            tokenizedCardTender,
            transaction.getLanguageInformation(),
            null);

        this.ssl_token = tokenizedCardTender.getTokenizedCardNumber();

        String tokenExpirationDate = tokenizedCardTender.getTokenExpirationDate();
        // A null, empty or whitespace-only expiration leaves ssl_exp_date null, so the field is
        // not sent.
        if (tokenExpirationDate != null && !tokenExpirationDate.trim().isEmpty())
        {
            this.ssl_exp_date = tokenExpirationDate;
        }
        // These assignments run after super(...), so they replace any pos mode or entry mode that
        // the superclass constructor set.
        this.ssl_card_present = "N";
        this.ssl_pos_mode = ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE.getCode();
        this.ssl_entry_mode = ECLPosEntryModeE4.MANUAL_ENTRY_CARD_NOT_PRESENT.getCode();
    }
}
