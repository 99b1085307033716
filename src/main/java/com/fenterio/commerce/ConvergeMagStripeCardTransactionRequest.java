/*
 * Builds a gateway transaction request from swiped or keyed card data and handles a bad gateway
 * answer. The tender-taking constructors pass the tender's mag stripe data to applyMagStripeData,
 * which fills the ssl_ fields. These cover token flags, expiry, encrypted track data and entry
 * modes, plus a PIN block and account type for debit and EBT cards. applyMagStripeData also keeps
 * the masked PAN, which actUponBadResponse later splits to search transaction history through
 * historianInterface. A single match becomes the transaction outcome, and a failed search marks
 * the request failed. No historian, no usable PAN or any other result count hands control to the
 * base class's bad-response handling.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPosEntryModeE4;
import com.fenterio.commerce.datatype.ECLPosEntryModeUtil;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConvergeMagStripeCardTransactionRequest extends ConvergeTransactionRequest {

    private static final Logger logger = LoggerFactory
            .getLogger(ConvergeMagStripeCardTransactionRequest.class);

    /**
     * Wraps the slf4j logger under this class name and serves the warning and info messages in the
     * bad-response path.
     */
    private static final CommerceLogger commerceLogger = CommerceLogger
            .getLogger(logger, ConvergeMagStripeCardTransactionRequest.class
                    .getName());

    /**
     * These are the only two codes ssl_account_type can get, from CHECKING and SAVINGS in
     * applyMagStripeData.
     */
    private static final String CHECKING_CODE = "0";
    private static final String SAVINGS_CODE = "1";

    public String ssl_ksn;

    public String ssl_encrypted_track1_data;

    public String ssl_exp_date;

    public String ssl_encrypted_track2_data;

    public String ssl_enc_track_data;

    public String ssl_enc_track_data_format;

    public String ssl_dukpt;

    public String ssl_pin_block;

    public String ssl_key_pointer;

    public String ssl_account_type;

    public String ssl_get_token;

    public String ssl_add_token;

    public String ssl_card_present;

    /**
     * Supplies transaction history for actUponBadResponse. When it is null, the search is skipped
     * and the base handling runs.
     */
    protected ECLHistorianInterface historianInterface;

    /**
     * Set only by applyMagStripeData and split by getCardNumberInfo when a request has to be found
     * again after a bad response.
     */
    protected String maskedPan;

    protected ConvergeMagStripeCardTransactionRequest(ECLTerminalConfiguration terminalConfiguration, ECLHistorianInterface historianInterface, MerchantCredentials credentials, ConvergeApiTransactionType transactionType, ECLMoney subTotal,
                                                      ECLExtraChargeInfo extraChargeInfo, ECLLanguageInformation transactionLanguage,
                                                      ECLCardReaderAttributes cardReaderAttributes, ECLTriState isPartialApprovalAllowed) {

        // No tender is given here, so no mag stripe data, token flags or card-present indicator
        // are applied. Discount, taxes and tip go to the base as null, with tax-inclusive false.
        super(
                terminalConfiguration,
                credentials,
                transactionType,

                subTotal,
                null,
                null,
                null,
                extraChargeInfo,
                false,
                isPartialApprovalAllowed,
                transactionLanguage,
                cardReaderAttributes);

        this.historianInterface = historianInterface;
    }

    /**
     * This is the general mag stripe/keyed (with tender) transaction request.
     */
    protected ConvergeMagStripeCardTransactionRequest(ECLTerminalConfiguration terminalConfiguration, ECLHistorianInterface historianInterface, MerchantCredentials credentials, ConvergeApiTransactionType transactionType, ECLMoney subTotal, ECLMoney discountAmount, Collection<ECLTax> taxes,
                                                      ECLMoney tipAmount, ECLExtraChargeInfo extraChargeInfo, boolean isTaxInclusive,
                                                      ECLTriState isPartialApprovalAllowed, CardTender tender,
                                                      ECLLanguageInformation transactionLanguage,
                                                      ECLCardReaderAttributes cardReaderAttributes) {

        super(
                terminalConfiguration,
                credentials,
                transactionType,

                subTotal,
                discountAmount,
                taxes,
                tipAmount,
                extraChargeInfo,
                isTaxInclusive,
                isPartialApprovalAllowed,
                tender,
                transactionLanguage,
                cardReaderAttributes);

        // tender must be non-null here because its mag stripe data is read directly, although that
        // data itself may be null.
        applyMagStripeData(transactionType, tender.getMagStripeCardData(), tender);

        this.historianInterface = historianInterface;
    }

    protected ConvergeMagStripeCardTransactionRequest(
            ECLTerminalConfiguration terminalConfiguration,
            ECLHistorianInterface historianInterface,
            MerchantCredentials credentials,
            ConvergeApiTransactionType transactionType,
            CardTender tender,
            ECLLanguageInformation transactionLanguage) {

        // This form carries no amounts, and the currency comes from the terminal configuration.
        super(terminalConfiguration, credentials, transactionType, terminalConfiguration.getCurrencyCode(), transactionLanguage);

        applyMagStripeData(transactionType, tender.getMagStripeCardData(), tender);

        this.historianInterface = historianInterface;
    }

    public ConvergeMagStripeCardTransactionRequest(ConvergeMagStripeCardTransactionRequest copy) {

        super(copy);

        // Copies the historian and each ssl_ field declared in this class, leaving base fields to
        // the superclass copy constructor.
        this.historianInterface = copy.historianInterface;
        this.ssl_ksn = copy.ssl_ksn;
        this.ssl_encrypted_track1_data = copy.ssl_encrypted_track1_data;
        this.ssl_exp_date = copy.ssl_exp_date;
        this.ssl_encrypted_track2_data = copy.ssl_encrypted_track2_data;
        this.ssl_enc_track_data = copy.ssl_enc_track_data;
        this.ssl_enc_track_data_format = copy.ssl_enc_track_data_format;
        this.ssl_dukpt = copy.ssl_dukpt;
        this.ssl_pin_block = copy.ssl_pin_block;
        this.ssl_key_pointer = copy.ssl_key_pointer;
        this.ssl_account_type = copy.ssl_account_type;
        this.ssl_get_token = copy.ssl_get_token;
        this.ssl_add_token = copy.ssl_add_token;
        this.ssl_card_present = copy.ssl_card_present;
    }

    private void applyMagStripeData(ConvergeApiTransactionType transactionType, ECLMagStripeCardData magStripeCard, CardTender tender) {
        // Token flags are set only for credit or EMV swipe sales and preauths. For every other
        // type, ssl_get_token and ssl_add_token stay unset.
        if (transactionType == ConvergeApiTransactionType.SALE_CREDITCARD || transactionType == ConvergeApiTransactionType.SALE_EMV_SWIPE || transactionType == ConvergeApiTransactionType.PREAUTH_CREDITCARD ||
                transactionType == ConvergeApiTransactionType.PREAUTH_EMV_SWIPE) {
            setTokenFlags(tender);
        }

        // The EBT card type is set before the debit check below, so those cards also get PIN and
        // account type fields. Food stamp wins when both tender flags are true.
        if (magStripeCard != null && tender.isEbtFoodStamp()) {
            magStripeCard.setCardType(ECLCardType.EBT_FOOD_STAMP);
        } else if (magStripeCard != null && tender.isEbtCashBenefit()) {
            magStripeCard.setCardType(ECLCardType.EBT_CASH_BENEFIT);
        }

        // Card presence is read only for manual entry. Otherwise it stays UNKNOWN, which is also
        // the value the E4 entry mode conversion below receives.
        ECLTriState isCardPresent = ECLTriState.UNKNOWN;
        if (tender.isManualCardEntry()) {
            isCardPresent = this.resolveCardPresent(tender);
            this.setCardPresentIndicator(isCardPresent);
        }

        if (magStripeCard != null) {
            if (magStripeCard.getExpirationDate() != null) {
                ssl_exp_date = ConvergeValueUtil.formatMonthYear(magStripeCard.getExpirationDate());
            }

            this.maskedPan = magStripeCard.getMaskedPan();
            ssl_encrypted_track1_data = magStripeCard.getEncryptedTrack1Data();
            ssl_encrypted_track2_data = magStripeCard.getEncryptedTrack2Data();
            ssl_ksn = magStripeCard.getKsn();

            // First/Last Name
            String firstName = magStripeCard.getFirstName();
            // Null or empty names are skipped and leave the request's name unchanged.
            if (firstName != null && !firstName.isEmpty()) {
                setFirstName(firstName);
            }

            String lastName = magStripeCard.getLastName();
            if (lastName != null && !lastName.isEmpty()) {
                setLastName(lastName);
            }

            this.ssl_enc_track_data = magStripeCard.getEncryptedCombineTrackData();
            // The track data format here and the pos entry capability below are dereferenced
            // unchecked. The card data must supply both, or this throws NullPointerException.
            this.ssl_enc_track_data_format = magStripeCard.getTrackDataFormat().getConvergeGatewayString();
            setCardEntryType(magStripeCard.getSource());


            this.ssl_pos_mode = magStripeCard.getPosEntryCapability().getCode();
            ECLPosEntryModeE4 e4 = ECLPosEntryModeUtil.convertCardPosEntryModeToE4(magStripeCard.getPosEntryMode(), isCardPresent);
            // An E4 mode that isKnownValue rejects leaves ssl_entry_mode null instead of its code.
            this.ssl_entry_mode = ECLPosEntryModeE4.isKnownValue(e4) ? e4.getCode() : null;

            // For the four refund types, an MSR fallback entry mode is sent as SWIPED, and other
            // modes pass through unchanged.
            if (isRefundTransaction(transactionType)) {
                if (ECLPosEntryModeE4.EMV_CHIP_MSR_FALLBACK.getCode().equals(this.ssl_entry_mode)) {
                    this.ssl_entry_mode = ECLPosEntryModeE4.SWIPED.getCode();
                }
            }

            this.updateFromCardData(magStripeCard);

            if (magStripeCard.getCardType() == ECLCardType.DEBIT ||
                    magStripeCard.getCardType() == ECLCardType.EBT_CASH_BENEFIT ||
                    magStripeCard.getCardType() == ECLCardType.EBT_FOOD_STAMP) {

                ECLCardReaderPin cardReaderPin = magStripeCard.getCardReaderPin();

                // PIN fields are filled only when a PIN block exists. The PIN's own KSN goes to
                // ssl_dukpt, apart from the track KSN already in ssl_ksn.
                if (cardReaderPin != null && cardReaderPin.getPin() != null) {
                    ssl_dukpt = cardReaderPin.getKsn();
                    ssl_pin_block = cardReaderPin.getPin();
                    ssl_key_pointer = "T";
                }

                ECLAccountType accountType = magStripeCard.getAccountType();
                // Null, UNSET and UNKNOWN skip the switch, and any other type it does not name
                // also leaves ssl_account_type unset.
                if ((accountType != null) && (accountType != ECLAccountType.UNSET) && (accountType != ECLAccountType.UNKNOWN)) {
                    switch (accountType) {
                        case CHECKING:
                            ssl_account_type = CHECKING_CODE;
                            break;
                        case SAVINGS:
                            ssl_account_type = SAVINGS_CODE;
                            break;
                    }
                }
            }
        }
    }

    /**
     * Tries to learn the real result of a request whose response was bad by finding it in
     * transaction history. Without a historian or a usable masked PAN, it falls straight back to
     * the base handling. Otherwise it starts a search on the first six and last four characters,
     * the merchant transaction id and the total amount. The listener below then completes the
     * request.
     */
    @Override
    public void actUponBadResponse(final ECCTransportReceiver receiver) {

        // we cannot handle the duplicate scenario
        if (historianInterface == null) {
            commerceLogger.warn("actUponBadResponse historian is not defined");
            super.actUponBadResponse(receiver);
            return;
        }

        ConvergeTransactionRequest.CardNumberInfo cardNumberInfo = getCardNumberInfo();

        if (cardNumberInfo == null) {
            commerceLogger.warn("actUponBadResponse cannot retrieve card number");
            super.actUponBadResponse(receiver);
            return;
        }

        // Both callbacks end the request. Success goes through handleTransactionSearchRequest,
        // while failure records ECLTransactionResponseBad and calls requestDone directly.
        ECLTransactionSearchListener listener = new ECLTransactionSearchListener() {
            @Override
            public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface criteria,
                                                    String referenceTokenForNextPage,
                                                    List<ECLTransactionSearchResult> results) {

                handleTransactionSearchRequest(results, receiver);
            }

            @Override
            public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface criteria,
                                                 ECCError error) {

                failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
                receiver.requestDone(ConvergeMagStripeCardTransactionRequest.this);
            }
        };

        ECLMoney totalTransactionAmount = this.calculateTotalTransactionAmount();

        ConvergeTransactionSearch transactionSearchBasedOnCardInfo = new ConvergeTransactionSearch(historianInterface, listener, totalTransactionAmount);

        commerceLogger.info("actUponBadResponse: about to start search");

        // The first search argument is passed as null, and ssl_merchant_txn_id comes from the base
        // request.
        transactionSearchBasedOnCardInfo.searchByCardInfo(null, cardNumberInfo.first6Digits, cardNumberInfo.last4Digits, ssl_merchant_txn_id);
    }

    /**
     * Only exactly one result is used: it becomes a generic outcome, then a card outcome stored in
     * transactionOutcome before requestDone. Zero results, several results or a null list go to
     * the base bad-response handling, since no single record can be picked.
     */
    protected void handleTransactionSearchRequest(List<ECLTransactionSearchResult> results,
                                                  ECCTransportReceiver receiver) {
        if (results != null && results.size() == 1) {
            // We have just one result as expected.

            ECLTransactionSearchResult searchResult = results.get(0);

            ECLTransactionOutcome outcome = createTransactionOutcomeBasedOnSearchResult(searchResult);

            transactionOutcome = createCardTransactionOutcomeBasedOnSearchResult(searchResult, outcome);

            receiver.requestDone(ConvergeMagStripeCardTransactionRequest.this);
        } else {
            commerceLogger.warn("handleTransactionSearchRequest could not find the expected transaction search result");
            super.actUponBadResponse(receiver);
        }
    }

    /**
     * Returns the first six and last four characters of the trimmed masked PAN, or null when it is
     * blank or 10 characters or fewer. Example: " 411111******1234 " trims to 16 characters,
     * giving "411111" and "1234". The characters are not checked to be digits.
     */
    protected ConvergeTransactionRequest.CardNumberInfo getCardNumberInfo() {
        if (!ECLStringUtil.isNullOrEmpty(maskedPan, true)) {
            String maskedPanTrimmed = maskedPan.trim();
            int maskedPanTrimmedLength = maskedPanTrimmed.length();
            // Assume six digits in the front and four digits in the back,
            // so there must be more than 10 characters.
            if (maskedPanTrimmedLength > 10) {
                String last4Digits = maskedPanTrimmed.substring(maskedPanTrimmedLength - 4, maskedPanTrimmedLength);
                String first6Digits = maskedPanTrimmed.substring(0, 6);
                return new ConvergeTransactionRequest.CardNumberInfo(first6Digits, last4Digits);
            }
        }

        return null;
    }

    /**
     * Used only to decide the fallback entry-mode rewrite in applyMagStripeData.
     */
    private boolean isRefundTransaction(ConvergeApiTransactionType transactionType) {
        return transactionType == ConvergeApiTransactionType.STANDALONE_REFUND_CREDITCARD ||
                transactionType == ConvergeApiTransactionType.LINKED_REFUND_CREDITCARD ||
                transactionType == ConvergeApiTransactionType.LINKED_REFUND_DEBITCARD ||
                transactionType == ConvergeApiTransactionType.LINKED_REFUND_FOOD_STAMP;
    }

    /**
     * Returns the tender's own card-present value for manual entry and UNKNOWN otherwise,
     * including for a null tender.
     */
    private ECLTriState resolveCardPresent(CardTender cardTender) {
        ECLTriState isCardPresent = ECLTriState.UNKNOWN;
        if (cardTender != null && cardTender.isManualCardEntry()) {
            isCardPresent = cardTender.getCardPresent();
        }

        return isCardPresent;
    }

    /**
     * Any value other than YES or NO, such as UNKNOWN, sets ssl_card_present to null.
     */
    private void setCardPresentIndicator(ECLTriState isCardPresent) {
        switch (isCardPresent) {
            case YES:
                this.ssl_card_present = "Y";
            break;
            case NO:
                this.ssl_card_present = "N";
            break;
            default:
                this.ssl_card_present = null;
        }
    }


    /**
     * Once this runs, each flag ends as "Y" or "N" and never null, following the tender's two
     * boolean flags independently.
     */
    private void setTokenFlags(CardTender tender) {
        if (tender.isGenerateToken()) {
            this.ssl_get_token = "Y";
        } else {
            this.ssl_get_token = "N";
        }

        if (tender.isAddToken()) {
            this.ssl_add_token = "Y";
        } else {
            this.ssl_add_token = "N";
        }
    }
}
