/*
 * Builds an EMV card transaction request from the tender's EMV card data. The constructor fills
 * the TLV data, track format, cryptogram, account type, entry modes and token flags. The historian
 * and the parsed TLV map are kept so that a bad gateway response can be recovered. In that case
 * the request searches the historian by card prefix, last four digits and merchant transaction id.
 * If it finds exactly one match, it builds an EMV outcome from that result and tags it reads back
 * from the card's TLV data, then completes the request through the receiver.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvCardEntryType;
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
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EmvCardTransactionRequest extends ConvergeTransactionRequest {

    private static final Logger logger = LoggerFactory.getLogger(EmvCardTransactionRequest.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger (logger, EmvCardTransactionRequest.class.getName());

    protected String ssl_tlv_enc;
    protected String ssl_enc_track_data_format;
    protected String ssl_sys_trace_audit_no;
    protected String ssl_processing_code;
    protected String ssl_mac_value;
    protected String ssl_account_type;
    protected String ssl_get_token;
    protected String ssl_add_token;
    protected String issuerApplicationData;
    protected String applicationCryptogram;

    /**
     * Tag-to-value view of the card's TLV data, read later for track2 equivalent data and the ATC,
     * CSN and AC tags.
     */
    private Map<String, String> tlvDataMap;
    /**
     * May be null; when it is, bad responses skip the search recovery.
     */
    private ECLHistorianInterface historian;

    protected EmvCardTransactionRequest (ECLTerminalConfiguration terminalConfiguration,
                                         ECLHistorianInterface historianInterface,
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
                                         ECLCardReaderAttributes cardReaderAttributes)
    {
        super(terminalConfiguration, credentials, transactionType, subTotal, discount, taxes, gratuity,
                extraChargeInfo, isTaxInclusive, isPartialApprovalAllowed, tender, transactionLanguage, cardReaderAttributes);

        this.historian = historianInterface;
        ECLEmvCardData cardData = tender.getEmvCardData();
        this.tlvDataMap = cardData.getTlvDataAsMap();
        this.ssl_tlv_enc = cardData.getTlvDataAsString();
        this.ssl_enc_track_data_format = cardData.getTrackDataFormat().getConvergeGatewayString();
        this.issuerApplicationData = cardData.getIssuerApplicationData();
        this.applicationCryptogram = cardData.getApplicationCryptogram();
        this.ssl_mac_value = cardData.getMacValue();

        // Only CHECKING maps to "0" and SAVINGS to "1"; null, UNSET, UNKNOWN and any other type
        // leave ssl_account_type null.
        ECLAccountType accountType = cardData.getAccountType();
        if (accountType != null && accountType != ECLAccountType.UNSET &&
                accountType != ECLAccountType.UNKNOWN)
        {
            switch (accountType)
            {
                case CHECKING:
                    this.ssl_account_type = "0";
                    break;

                case SAVINGS:
                    this.ssl_account_type = "1";
                    break;
            }
        }

        this.setCardEntryType (cardData.getSource());

        // An entry mode that does not convert to a known E4 value is sent as null rather than as
        // an unknown code.
        ECLPosEntryModeE4 posEntryModeE4 = ECLPosEntryModeUtil.convertCardPosEntryModeToE4(cardData.getPosEntryMode(), ECLTriState.YES);
        this.ssl_entry_mode = ECLPosEntryModeE4.isKnownValue (posEntryModeE4) ? posEntryModeE4.getCode() : null;
        this.ssl_pos_mode = cardData.getPosEntryCapability().getCode();
        ECLEmvCardEntryType emvEntryType = cardData.getEmvCardEntryType();
        // As with the entry mode, an unknown EMV entry type leaves ssl_emv_entry_type null.
        this.ssl_emv_entry_type = ECLEmvCardEntryType.isKnownValue (emvEntryType) ? emvEntryType.getCode() : null;
        updateFromCardData (cardData);
        // Runs last, after all card data fields are set.
        applyTokenFlags(tender);
    }

    /**
     * Supplies the EMV-specific response type from the extension's factory.
     */
    @Override
    protected ConvergeResponse createResponse() {
        return ECLConvergeExtension.Instance.getConvergeFactory().createConvergeEmvResponse();
    }

    /**
     * Each flag is "Y" or "N" from the tender; a null tender leaves both flags null.
     */
    private void applyTokenFlags(CardTender tender) {
        if (tender != null) {
            if (tender.isGenerateToken()) ssl_get_token = "Y";
            else ssl_get_token = "N";

            if (tender.isAddToken()) ssl_add_token = "Y";
            else ssl_add_token = "N";
        }
    }

    @Override
    public String getIssuerApplicationData() {
        return this.issuerApplicationData;
    }

    @Override
    public String getApplicationCryptogram() {
        return this.applicationCryptogram;
    }

    /**
     * Tries to recover the outcome of a bad response from the historian before falling back to the
     * superclass handling. The fallback is used when there is no historian or no card number can
     * be read. Otherwise the search runs and its listener finishes the request later.
     */
    @Override
    public void actUponBadResponse(ECCTransportReceiver receiver) {

        if (this.historian == null) {
            commerceLogger.warn("actUponBadResponse historian is not defined");
            super.actUponBadResponse(receiver);
            return;
        }

        CardNumberInfo cardNumberInfo = getCardNumberInfo();
        if (cardNumberInfo == null) {
            commerceLogger.warn("actUponBadResponse cannot retrieve card number");
            super.actUponBadResponse(receiver);
            return;
        }

        // The search is bound to the total transaction amount, and its listener resumes the
        // request in either case.
        ConvergeTransactionSearch transactionSearch = new ConvergeTransactionSearch(historian, new ECLTransactionSearchListener() {
            @Override
            public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface criteria, String referenceTokenForNextPage, List<ECLTransactionSearchResult> results) {

                handleTransactionSearchRequest(results, receiver);
            }

            @Override
            public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface criteria, ECCError error) {

                // When the search itself fails, the request is marked ResponseBad and still
                // completed, so the receiver is always told.
                failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
                receiver.requestDone(EmvCardTransactionRequest.this);
            }

        }, this.calculateTotalTransactionAmount());

        commerceLogger.info("actUponBadResponse: about to start search");
        // Narrows the search to the first six and last four card digits plus this request's
        // merchant transaction id.
        transactionSearch.searchByCardInfo(null, cardNumberInfo.first6Digits, cardNumberInfo.last4Digits, ssl_merchant_txn_id);
    }

    /**
     * Extract track2 equivalent and try to derive card number information
     * @return The CardNumberInfo containing last4digits and first6digits
     */
    protected CardNumberInfo getCardNumberInfo() {

        // Reads TLV tag 57 and takes the card number as the text before the "D" separator. For
        // example, "1234567890123456D2512" has the D at index 16, which gives first6 "123456" and
        // last4 substring(12, 16) = "3456". A null map, a blank tag value, or a D missing or at
        // index 10 or below returns null.
        if (this.tlvDataMap != null) {
            //Check if track2 equivalent data is available
            String track2DataEquivalent = this.tlvDataMap.get("57");
            if (!ECLStringUtil.isNullOrEmpty(track2DataEquivalent, true)) {

                int cardNumberEndIndex = track2DataEquivalent.indexOf("D");
                if ((cardNumberEndIndex != -1) && (cardNumberEndIndex > 10)) {

                    String last4Digits = track2DataEquivalent.substring(cardNumberEndIndex - 4, cardNumberEndIndex);
                    String first6Digits = track2DataEquivalent.substring(0, 6);
                    return new CardNumberInfo(first6Digits, last4Digits);
                }
            }
        }
        return null;
    }

    /**
     * Recovery needs exactly one match. A null list, zero results or several results fall back to
     * the superclass bad-response handling.
     */
    protected void handleTransactionSearchRequest(List<ECLTransactionSearchResult> results, ECCTransportReceiver receiver) {

        if (results == null || results.size() != 1) {
            commerceLogger.warn("handleTransactionSearchRequest could not find the expected transaction search result");
            super.actUponBadResponse(receiver);
        }
        else {
            ECLTransactionSearchResult searchResult = results.get(0);
            // The outcome is built in layers: a generic transaction outcome from the search
            // result, then a card outcome built on it, then the EMV outcome on top.
            transactionOutcome = buildTransactionOutcome(searchResult, createCardTransactionOutcomeBasedOnSearchResult(searchResult, createTransactionOutcomeBasedOnSearchResult(searchResult)));
            // Completing here stands in for the normal response path, so the receiver sees the
            // recovered outcome.
            receiver.requestDone(this);
        }
    }

    private ECLEmvCardTransactionOutcome buildTransactionOutcome(ECLTransactionSearchResult searchResult, ECLCardTransactionOutcome cardTransactionOutcome) {

        // ICC verification results, AID, TVR, TSI, app name and IAD come from the stored search
        // result. ATC (9F36), CSN (5F34) and the cryptogram (9F26) come from this request's own
        // TLV map.
        ECLEmvCardTransactionOutcome outcome = (new ECLEmvCardTransactionOutcome.Builder()).iccCvmr(searchResult.getIccCardholderVerificationMethodResult()).iccAid(searchResult.getIccApplicationId()).iccTvr(searchResult.getIccTerminalVerificationResult()).iccTsi(searchResult.getIccTransactionStatusInfo()).iccAppName(searchResult.getIccAppName()).iccAtc(this.getTlvTagFromTlvMap("9F36")).iccCsn(this.getTlvTagFromTlvMap("5F34")).issuerApplicationData(searchResult.getIccIad()).iccAc(this.getTlvTagFromTlvMap("9F26")).buildBasedOn(cardTransactionOutcome);
        ECLDefaultConvergeFactory.flagMacValidationFailure(outcome);
        return outcome;
    }

    /**
     * A null or blank tag returns null; otherwise the tag is trimmed before lookup, so " 9F26 "
     * finds 9F26.
     */
    protected String getTlvTagFromTlvMap(String tag) {

        if (ECLStringUtil.isNullOrEmpty(tag, true))
            return null;
        else
            return this.tlvDataMap.get(tag.trim());
    }
}
