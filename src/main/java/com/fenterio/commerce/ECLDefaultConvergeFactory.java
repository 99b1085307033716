/*
 * Turns gateway responses into transaction outcome and search-result objects, and maps server
 * types to base URLs and back. The outcome methods form a chain: buildTransactionOutcome fills the
 * common fields, createECLCardTransactionOutcome adds card fields on that base, the EMV and settle
 * outcomes each build on the card outcome, and the OCT funding outcome builds on the settle
 * outcome; each step hands its parent to the builder's buildBasedOn. A null request or response
 * yields null at every level, and that null passes up the chain. Search results are built
 * separately from one response each, with void, refund and tip-adjust flags derived from the
 * parsed type, tender, card type and authorization result. Static helpers turn response strings
 * into enums, dates, money and bitmaps, giving null or UNKNOWN on input they cannot read.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTaxType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationMode;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionProcessingResponseFlag;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import deckard.graphics.Bitmap;
import deckard.graphics.BitmapFactory;
import deckard.util.Base64;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has no instance fields; the only state is the static final constants below, so one instance can
 * serve every call.
 */
public class ECLDefaultConvergeFactory implements IECLConvergeFactory {

    private static final Logger logger = LoggerFactory.getLogger(ECLDefaultConvergeFactory.class);
    /**
     * Receives the errors from signature-format parsing, Base64 decoding and bitmap creation; it
     * is protected so subclasses log through the same logger.
     */
    protected static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, ECLDefaultConvergeFactory.class.getName());
    /**
     * These three strings are matched case-insensitively in resolveTokenError against the token
     * and add-token response fields.
     */
    private static final String successStatus = "SUCCESS";
    private static final String cardUpdatedMessage = "Card Updated";
    private static final String cardAddedMessage = "Card Added";
    /**
     * The server types that isServerExternal reports as external; every other type, including the
     * internal and test variants, reports false.
     */
    private static final EnumSet<ECLServerType> externalServerTypes = EnumSet.of(ECLServerType.PROD, ECLServerType.DEMO, ECLServerType.ALPHA);

    /**
     * Both create methods return new, empty response objects for the caller to fill before they
     * are passed back into the outcome methods.
     */
    @Override
    public ConvergeEmvResponse createConvergeEmvResponse() {
        return new ConvergeEmvResponse();
    }

    @Override
    public ConvergeResponse createConvergeResponse() {
        return new ConvergeResponse();
    }

    @Override
    public ECLTransactionOutcome createECLTransactionOutcomeWithCard(final ConvergeTransactionRequest request, final ECLCurrencyCode currencyCode) {
        // Both null checks come first because buildTransactionOutcome reads request.response
        // without checking it.
        if (request == null || request.response == null) {
            return null;
        } else {
            // The tender type is fixed to CARD here and to CASH in the cash variant; nothing else
            // differs between the two methods.
            return buildTransactionOutcome(request, currencyCode, ECLTenderType.CARD);
        }
    }

    @Override
    public ECLTransactionOutcome createECLTransactionOutcomeWithCash(final ConvergeTransactionRequest request, final ECLCurrencyCode currencyCode) {
        if (request == null || request.response == null) {
            return null;
        } else {
            return buildTransactionOutcome(request, currencyCode, ECLTenderType.CASH);
        }
    }

    @Override
    public ECLCardTransactionOutcome createECLCardTransactionOutcome(final ConvergeTransactionRequest request, final ECLCardEntryType cardEntryType, final ECLCardType cardType, final ECLAccountType debitAccountType, final boolean isFallback, final ECLCurrencyCode currencyCode) {
        if (request == null || request.response == null) {
            return null;
        } else {
            final ConvergeResponse theResponse = request.response;
            // The base outcome is built first because its authorization result is needed to derive
            // the response code on the next step.
            final ECLTransactionOutcome parentOutcome = createECLTransactionOutcomeWithCard(request, currencyCode);
            // buildTransactionOutcome does not return null for a non-null request and response, so
            // in practice this guard covers only an override of
            // createECLTransactionOutcomeWithCard.
            if (parentOutcome == null) {
                return null;
            }
            // The raw response code is combined with the authorization result already worked out
            // for the base outcome; the resulting code also decides in resolveTokenError whether
            // token failures count.
            final ECLResponseCode responseCode = ConvergeResponseMapper.toResponseCode(theResponse.ssl_response_code, parentOutcome.getAuthorizationResult());

            // The requested amount goes through padTrailingZero before money conversion, while
            // balance due and account balance are converted as received. Token expiration is set
            // only when a token came back, card type and debit account type are passed through as
            // given (possibly null), and buildBasedOn layers all of this over the base outcome.
            final ECLCardTransactionOutcome theOutcome = new ECLCardTransactionOutcome.Builder()
                .state(ConvergeResponseMapper.toTransactionState(theResponse.ssl_trans_status))
                .responseCode(responseCode)
                .issuerResponse(theResponse.ssl_issuer_response)
                .authCode(normalizeApprovalCode(theResponse.ssl_approval_code))
                .maskPan(PanMasking.maskPan(theResponse.ssl_card_number))
                .cardScheme(resolveCardScheme(theResponse))
                .cardHoldersFirstName(theResponse.ssl_first_name)
                .cardHoldersLastName(theResponse.ssl_last_name)
                .cardExpirationDate(theResponse.ssl_exp_date)
                .keyUpdateNeeded(isEmvKeyUpdateNeeded(theResponse.ssl_update_emv_keys))
                .isFallback(isFallback)
                .token(theResponse.ssl_token)
                .cardEntryType(cardEntryType)
                .cardType(cardType)
                .debitAccountType(debitAccountType)
                .balanceDue(ECLMoneyUtil.convertStringToMoney(currencyCode, theResponse.ssl_balance_due))
                .amountRequested(ECLMoneyUtil.convertStringToMoney(currencyCode, ConvergeResponseMapper.padTrailingZero(theResponse.ssl_requested_amount)))
                .transactionLanguage(theResponse.ssl_transaction_language)
                .avsResponse(theResponse.ssl_avs_response)
                .avsResponseCode(ConvergeResponseMapper.toAvsResponseCode(theResponse.ssl_avs_response))
                .tokenExpirationDate(getTokenExpirationDate(theResponse))
                .signatureOption(ConvergeResponseMapper.toSignatureOption(theResponse.ssl_cvm_signature_override_result))
                .octRefNumber(theResponse.ssl_oct_ref_number)
                .transactionLaneNumber(request.ssl_lane_number)
                .originalAuthorizationResponseData(theResponse.ssl_oar_data)
                .ps2000Data(theResponse.ssl_ps2000_data)
                .accountBalance(ECLMoneyUtil.convertStringToMoney(currencyCode, theResponse.ssl_account_balance))
                .referenceNumber(theResponse.ssl_reference_number)
                .transactionLanguage(theResponse.ssl_transaction_language)
                .dccAmount(buildDccAmount(theResponse, currencyCode))
                .dccConversionRate(ConvergeResponseMapper.parseBigDecimal(theResponse.ssl_conversion_rate))
                .dccMarkupPercent(ConvergeResponseMapper.parseBigDecimal(theResponse.ssl_markup))
                .dccRateProvider(theResponse.ssl_dcc_rate_provider)
                .error(resolveTokenError(theResponse, responseCode))
                .buildBasedOn(parentOutcome);

            return theOutcome;
        }
    }

    @Override
    public ECLEmvCardTransactionOutcome createECLEmvCardTransactionOutcome(final ConvergeTransactionRequest request, final ECLCurrencyCode currencyCode) {
        if (request == null || request.response == null) {
            return null;
        } else {
            // The EMV outcome reuses the card outcome, taking the entry type from the request and
            // passing no card type, no debit account type and a non-fallback flag.
            final ECLCardTransactionOutcome parentOutcome = createECLCardTransactionOutcome(request, request.getCardEntryType(), null, null, false, currencyCode);
            if (parentOutcome == null) {
                return null;
            }
            // A plain response, as opposed to the EMV subclass, makes the whole EMV outcome null
            // even though the card outcome was already built.
            if (!(request.response instanceof ConvergeEmvResponse)) {
                return null;
            }
            final ConvergeEmvResponse theResponse = (ConvergeEmvResponse) request.response;

            // The issuer response field feeds iccArc here as well as issuerResponse in the card
            // outcome. The application cryptogram and issuer application data come from the
            // request, not the response, and the MAC value is wrapped in ECCSensitiveData.
            final ECLEmvCardTransactionOutcome theOutcome = (new ECLEmvCardTransactionOutcome.Builder()
                .iccCardType(theResponse.ssl_icc_cardtype)
                .iccCvmr(EmvUtil.convertCvmr(theResponse.ssl_icc_cvmr))
                .iccAid(theResponse.ssl_icc_aid)
                .iccTvr(theResponse.ssl_icc_tvr)
                .iccTsi(theResponse.ssl_icc_tsi)
                .iccAppName(theResponse.ssl_icc_app_name)
                .iccIssuerAuthorization(theResponse.ssl_icc_arpc)
                .iccArc(theResponse.ssl_issuer_response)
                .iccAtc(theResponse.ssl_icc_atc)
                .iccCsn(theResponse.ssl_icc_csn)
                .iccIssuerScript(createIssuerScript(theResponse.ssl_icc_issuerscript))
                .macValue(new ECCSensitiveData(theResponse.ssl_mac_value))
                .macAmount(theResponse.ssl_mac_amount)
                .systemTraceAuditNumber(theResponse.ssl_sys_trace_audit_no)
                .retrievalReferenceNumber(theResponse.ssl_retrieval_reference_number)
                .debitProcessingCode(theResponse.ssl_processing_code)
                .debitResponseCode(theResponse.ssl_debit_response_code)
                .issuerApplicationData(request.getIssuerApplicationData())
                .iccAc(request.getApplicationCryptogram())
                .buildBasedOn(parentOutcome));
            // This has to run after build because it reads the built outcome's authorization
            // result and debit response code, then adds a processing flag to that same object.
            flagMacValidationFailure(theOutcome);

            return theOutcome;
        }
    }

    @Override
    public ECLOctFundingTransactionOutcome createECLOctFundingTransactionOutcome (final ConvergeTransactionRequest request, final ECLCurrencyCode currencyCode) {
        if (request == null || request.response == null) {
            return null;
        } else {
            // The OCT funding outcome has no fields of its own; it is the settle outcome rebuilt
            // under the funding type, so it is null whenever the settle outcome is.
            final ECLSettleTransactionOutcome parentOutcome = createECLSettleTransactionOutcome(request, currencyCode);
            if (parentOutcome == null) {
                return null;
            } else {
                return new ECLOctFundingTransactionOutcome.Builder()
                    .buildBasedOn(parentOutcome);
            }
        }
    }

    @Override
    public ECLSettleTransactionOutcome createECLSettleTransactionOutcome(final ConvergeTransactionRequest request, final ECLCurrencyCode currencyCode) {
        if (request == null || request.response == null) {
            return null;
        } else {
            final ConvergeResponse theResponse = request.response;

            // The settle outcome builds on a full card outcome with the same defaults as the EMV
            // path: the request's entry type, no card or account type, not fallback.
            final ECLTransactionOutcome parentOutcome = createECLCardTransactionOutcome(request, request.getCardEntryType(), null, null, false, currencyCode);
            if (parentOutcome == null) {
                return null;
            }

            // Transaction and gift-card counts are passed on as the raw response strings, while
            // the two amounts go through toSignedMoney rather than the plain converter used
            // elsewhere.
            final ECLSettleTransactionOutcome theOutcome = new ECLSettleTransactionOutcome.Builder()
                .settleTransactionCount(theResponse.ssl_txn_main_count)
                .settleTransactionAmount(ConvergeResponseMapper.toSignedMoney(currencyCode, theResponse.ssl_txn_main_amount))
                .settleGiftCardCount(theResponse.ssl_txn_ecg_count)
                .settleGiftCardAmount(ConvergeResponseMapper.toSignedMoney(currencyCode, theResponse.ssl_txn_ecg_amount))
                .buildBasedOn(parentOutcome);

            return theOutcome;
        }
    }

    /**
     * A DCC amount exists only when both the cardholder amount and cardholder currency pass the
     * non-empty check; otherwise the outcome and search result get null.
     */
    private ECLDccAmount buildDccAmount(ConvergeResponse response, final ECLCurrencyCode currencyCode) {
        ECLDccAmount dccAmount = null;
        if (!ECLStringUtil.isNullOrEmpty(response.ssl_cardholder_amount, true) &&
            !ECLStringUtil.isNullOrEmpty(response.ssl_cardholder_currency, true))
        {
            // The merchant-side amount is the transaction amount plus the service fee, while the
            // cardholder amount and currency stay as the strings the response gave.
            dccAmount = new ECLDccAmount(totalAmountWithServiceFee(response, currencyCode), response.ssl_cardholder_amount, response.ssl_cardholder_currency);
        }
        return dccAmount;
    }

    /**
     * Example: an amount of "10.00" and a service fee of "1.50" in the same currency add up to
     * 11.50 as the merchant-side DCC total.
     */
    private ECLMoney totalAmountWithServiceFee(ConvergeResponse response, final ECLCurrencyCode currencyCode) {
        return ECLMoneyUtil.add(
            ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_amount),
            ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_service_fee_amount));
    }

    @Override
    public ECLTransactionSearchResult createSearchResult(final ConvergeEmvResponse response, final ECLCurrencyCode fallbackCurrencyCode, ECLTransactionResultUpdater updater) {
        if (response == null) {
            return null;
        } else {
            // The response's terminal currency takes priority; the caller's currency is used only
            // when that string does not give a valid code, and every amount below uses the result.
            final ECLCurrencyCode currencyCode = resolveCurrencyCode(response, fallbackCurrencyCode);
            final ECLMoney amount = ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_amount);
            final ECLTransactionState state = ConvergeResponseMapper.toTransactionState(response.ssl_trans_status);
            final ECLTransactionType type = ConvergeResponseMapper.toTransactionType(response.ssl_transaction_type);
            // Tender type and card type are both parsed from the same card-type field, so a
            // credit-card value gives CARD plus CREDIT, the pair that voidability and tip
            // adjustment require.
            final ECLTenderType tenderType = parseTenderType(response.ssl_card_type);
            final ECLCardType cardType = parseCardType(response.ssl_card_type);
            final ECLTransactionAuthorizationResult authorizationResult = ConvergeResponseMapper.toAuthorizationResult(response);
            // A COMMITTED state counts as settled, and a settled transaction is never voidable;
            // the same comparison also feeds the settled flag on the result.
            final boolean voidable = isVoidable(type, tenderType, cardType, authorizationResult, state == ECLTransactionState.COMMITTED);
            final boolean refundable = isRefundable(type, state, authorizationResult);
            final boolean tipAdjustable = isTipAdjustable(type, tenderType, cardType, authorizationResult);

            String cardFirstSix = null;
            String cardLastFour = null;
            // Only numbers longer than ten characters are split, so the first six and last four
            // never overlap. Each part is kept only if it has no mask character:
            // "411111******1111" gives "411111" and "1111", while "************1111" gives only
            // "1111".
            if (response.ssl_card_number != null && response.ssl_card_number.length() > 10) {
                String subStr = response.ssl_card_number.substring(0, 6);
                if (subStr.indexOf('*') == -1) {
                    cardFirstSix = subStr;
                }
                subStr = response.ssl_card_number.substring(response.ssl_card_number.length() - 4);
                if (subStr.indexOf('*') == -1) {
                    cardLastFour = subStr;
                }
            }

            String signatureString = null;
            ECLSignatureData.Format signatureFormat = null;
            Bitmap signature = null;
            // The raw signature string and its format are kept even if decoding fails; the bitmap
            // is set only when both Base64 decoding and bitmap creation succeed, because each
            // helper returns null on error.
            if (null != response.ssl_signature_image) {
                signatureString = response.ssl_signature_image;
                signatureFormat = parseSignatureFormat(response.ssl_signature_type);

                final byte[] bytes = decodeBase64(response.ssl_signature_image);
                if (null != bytes) {
                    signature = createBitmap(bytes);
                }
            }

            // The parsed amount serves as both amount and amount authorized, the description fills
            // both transaction description and note, and the card short description fills both
            // cardShortDescription and localizedCardScheme.
            final ECLTransactionSearchResult searchResult =
                new ConvergeTransactionSearchResult.Builder()
                .identifier(response.ssl_txn_id)
                .utcDateTime(parseDate(response.ssl_txn_time))
                .amount(amount)
                .amountRefunded(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_refunded_amount))
                .amountAuthorized(amount)
                .amountRequested(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_requested_amount))
                .balanceDue(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_balance_due))
                .tenderType(tenderType)
                .cardType(cardType)
                .userID(response.ssl_user_id)
                .state(state)
                .settled(state == ECLTransactionState.COMMITTED)
                .authorizationResult(ConvergeResponseMapper.toAuthorizationResult(response))
                .type(type)
                .voidable(voidable)
                .tipAdjustable(tipAdjustable)
                .refundable(refundable)
                .invoiceNumber(response.ssl_invoice_number)
                .cardEntryType(parseCardEntryType(response.ssl_entry_mode))
                .cardScheme(resolveCardScheme(response))
                .maskedCardNumber(PanMasking.maskPan(response.ssl_card_number))
                .cardFirstSix(cardFirstSix)
                .cardLastFour(cardLastFour)
                .expirationDate(response.ssl_exp_date)
                .authCode(normalizeApprovalCode(response.ssl_approval_code))
                .cardHoldersFirstName(response.ssl_first_name)
                .cardHoldersLastName(response.ssl_last_name)
                .gratuity(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_tip_amount))
                .merchantTransactionReference(response.ssl_merchant_txn_id)
                .clientTransactionIdentifier(response.ssl_client_txn_id)
                .transactionDescription(response.ssl_description)
                .note(response.ssl_description)
                .departureDate(response.ssl_departure_Date)
                .completionDate(response.ssl_completion_Date)
                .shipToFirstName(response.ssl_ship_to_first_name)
                .shipToLastName(response.ssl_ship_to_last_name)
                .shipToCompany(response.ssl_ship_to_company)
                .shipToAddressLine1(response.ssl_ship_to_address1)
                .shipToAddressLine2(response.ssl_ship_to_address2)
                .shipToAddressLine3(response.ssl_ship_to_address3)
                .shipToCity(response.ssl_ship_to_city)
                .shipToState(response.ssl_ship_to_state)
                .shipToZip(response.ssl_ship_to_zip)
                .shipToCountry(response.ssl_ship_to_country)
                .cardholderAddress(response.ssl_avs_address)
                .cardholderAddressLine2(response.ssl_address2)
                .cardholderAddressLine3(response.ssl_address3)
                .cardholderCompany(response.ssl_company)
                .cardholderCity(response.ssl_city)
                .cardholderState(response.ssl_state)
                .cardholderZip(response.ssl_avs_zip)
                .cardholderCountry(response.ssl_country)
                .cardShortDescription(response.ssl_card_short_description)
                .iccAppName(response.ssl_icc_app_name)
                .iccIad(response.ssl_icc_iad)
                .iccApplicationId(response.ssl_icc_aid)
                .iccTransactionStatusInfo(response.ssl_icc_tsi)
                .iccTerminalVerificationResult(response.ssl_icc_tvr)
                .iccCardholderVerificationMethodResult(EmvUtil.convertCvmr(response.ssl_icc_cvmr))
                .avsResponse(response.ssl_avs_response)
                .localizedCardScheme(response.ssl_card_short_description)
                .signature(signature)
                .signatureFormat(signatureFormat)
                .signatureString(signatureString)
                .totalSurchargeAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_credit_surcharge_amount))
                .refundedSurchargeAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_credit_surcharge_total_return))
                .surchargeAmountToRefund(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_credit_surcharge_refund))
                .signatureOption(ConvergeResponseMapper.toSignatureOption(response.ssl_cvm_signature_override_result))
                .octRefNumber(response.ssl_oct_ref_number)
                .transactionLaneNumber(response.ssl_lane_number)
                .transactionLanguage(response.ssl_transaction_language)
                .serviceFeeTransactionId(response.ssl_service_fee_txn_id)
                .serviceFeeTransactionApprovalCode(response.ssl_service_fee_approval_code)
                .serviceFeeTransactionDate(parseDate(response.ssl_service_fee_txn_time))
                .totalServiceFeeAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_service_fee_amount))
                .refundedServiceFeeAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_service_fee_total_return))
                .originalAuthorizationResponseData(response.ssl_oar_data)
                .ps2000Data(response.ssl_ps2000_data)
                .overTheCounterAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_otc_amount))
                .prescriptionAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_prescription_amount))
                .clinicAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_clinic_other_amount))
                .dentalAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_dental_amount))
                .visionAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_vision_amount))
                .transitAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_transit_amount))
                .dccAmount(buildDccAmount(response, currencyCode))
                .dccConversionRate(ConvergeResponseMapper.parseBigDecimal(response.ssl_conversion_rate))
                .dccMarkupPercent(ConvergeResponseMapper.parseBigDecimal(response.ssl_markup))
                .dccRateProvider(response.ssl_dcc_rate_provider)
                .deferredAuthIndicator(ConvergeResponseMapper.oneZeroToTriState(response.ssl_deferred_auth_indicator))
                .build();
            // Sales tax is set after build, and only when the field is non-empty, so results
            // without it carry no SALE_GENERAL tax entry.
            if (response.ssl_salestax != null && !response.ssl_salestax.isEmpty()) {
                searchResult.setTax(ECLTaxType.SALE_GENERAL, ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_salestax));
            }
            // The optional updater gets the finished result last and may change it before it is
            // returned.
            if (updater != null) {
                updater.updateSearchResult(searchResult);
            }
            return searchResult;
        }
    }

    @Override
    public List<ECLTransactionSearchResult> createSearchResults(final List<ConvergeEmvResponse> arrayOfResponses, final ECLCurrencyCode currencyCode, ECLTransactionResultUpdater updater) {
        final List<ECLTransactionSearchResult> results = new ArrayList<>();
        if (arrayOfResponses == null) {
            return results;
        }

        for (final ConvergeEmvResponse response : arrayOfResponses) {
            final ECLTransactionSearchResult result = createSearchResult(response, currencyCode, updater);
            if (result != null) {
                results.add(result);
            }
        }

        return results;
    }

    /**
     * The response must not be null. When the terminal currency string does not map to a valid
     * code, the fallback is returned as given, and it may be null.
     */
    protected static ECLCurrencyCode resolveCurrencyCode(final ConvergeResponse response, final ECLCurrencyCode fallbackCurrencyCode) {
        ECLCurrencyCode result = ECLCurrencyCode.getCurrencyCodeFromString(response.ssl_terminal_currency);
        if (!ECLCurrencyCode.isValidCurrencyCode(result)) {
            result = fallbackCurrencyCode;
        }
        return result;
    }

    /**
     * Matches the string case-insensitively against each format's toString. Null returns null
     * quietly, while a string matching no format is logged as an error and also returns null.
     */
    private static ECLSignatureData.Format parseSignatureFormat(String format) {

        if (format == null) {
            return null;
        }

        for (ECLSignatureData.Format sigFormat : ECLSignatureData.Format.values()) {

            if (format.equalsIgnoreCase(sigFormat.toString())) {
                return sigFormat;
            }

        }

        commerceLogger.error(String.format("Invalid ECLSignatureData.Format %s", format));

        return null;
    }

    /**
     * Tries fixed URL prefixes in order, and the first match decides; null, empty and unrecognised
     * URLs all fall back to DEMO. For each of the sixteen types that getServerUrl lists, passing
     * its URL back here returns that same type, and a URL that extends one of these prefixes with
     * a further path maps the same way.
     */
    @Override
    public ECLServerType getServerTypeBasedOnUrl(final String url)
    {
        if (ECLStringUtil.isNullOrEmpty(url, true)) {
            return ECLServerType.DEMO;
        }
        if (url.startsWith("https://api.convergepay.com/VirtualMerchant/")) {
            return ECLServerType.PROD;
        } else if (url.startsWith("https://prod-internal.payments.example/VirtualMerchant/")) {
            return ECLServerType.PROD_INTERNAL;
        } else if (url.startsWith("https://api.demo.convergepay.com/VirtualMerchantDemo/")) {
            return ECLServerType.DEMO;
        } else if (url.startsWith("https://demo-internal.payments.example/VirtualMerchantDemo/")) {
            return ECLServerType.DEMO_INTERNAL;
        } else if (url.startsWith("https://alpha.convergepay.com/VirtualMerchantAlpha/")) {
            return ECLServerType.ALPHA;
        } else if (url.startsWith("https://it-isec-ext.payments.example/VirtualMerchantQA/")) {
            return ECLServerType.IT_ISEC_EXTERNAL;
        } else if (url.startsWith("https://it-isec-int.payments.example/VirtualMerchantQA/")) {
            return ECLServerType.IT_ISEC_INTERNAL;
        } else if (url.startsWith("https://it-afe-int.payments.example/VirtualMerchantQA/")) {
            return ECLServerType.IT_AFE_INTERNAL;
        } else if (url.startsWith("https://it-afe-ext.payments.example/VirtualMerchantQA/")) {
            return ECLServerType.IT_AFE_EXTERNAL;
        } else if (url.startsWith("https://uat-int.payments.example/VirtualMerchant/")) {
            return ECLServerType.UAT;
        } else if (url.startsWith("https://uat-ext.payments.example/VirtualMerchant/")) {
            return ECLServerType.UAT_EXTERNAL;
        } else if (url.startsWith("http://dev.payments.example:8080/VirtualMerchant/")) {
            return ECLServerType.DEV;
        } else if (url.startsWith("https://ci-01.payments.example/VirtualMerchant/")) {
            return ECLServerType.CI_01;
        } else if (url.startsWith("https://ci-afe.payments.example/VirtualMerchant/")) {
            return ECLServerType.CI_AFE;
        } else if (url.startsWith("https://perf-test.payments.example/VirtualMerchant/")) {
            return ECLServerType.PERF_TEST;
        } else if (url.startsWith("https://it-alpha-afe.payments.example/VirtualMerchantAlpha/")) {
            return ECLServerType.IT_ALPHA_AFE_EXTERNAL;
        } else return ECLServerType.DEMO;
    }

    /**
     * Returns the base URL, ending in a slash, for each of sixteen server types; any other type
     * reaches the default and returns null, so callers must handle a null URL.
     */
    @Override
    public String getServerUrl(final ECLServerType serverType)
    {
        switch(serverType)
        {
            case PROD:
            {
                return "https://api.convergepay.com/VirtualMerchant/";
            }
            case PROD_INTERNAL:
            {
                return "https://prod-internal.payments.example/VirtualMerchant/";
            }
            case DEMO:
            {
                return "https://api.demo.convergepay.com/VirtualMerchantDemo/";
            }
            case DEMO_INTERNAL:
            {
                return "https://demo-internal.payments.example/VirtualMerchantDemo/";
            }
            case ALPHA:
            {
                return "https://alpha.convergepay.com/VirtualMerchantAlpha/";
            }
            case IT_ALPHA_AFE_EXTERNAL:
            {
                return "https://it-alpha-afe.payments.example/VirtualMerchantAlpha/";
            }
            case IT_ISEC_INTERNAL:
            {
                return "https://it-isec-int.payments.example/VirtualMerchantQA/";
            }
            case IT_ISEC_EXTERNAL:
            {
                return "https://it-isec-ext.payments.example/VirtualMerchantQA/";
            }
            case IT_AFE_INTERNAL:
            {
                return "https://it-afe-int.payments.example/VirtualMerchantQA/";
            }
            case IT_AFE_EXTERNAL:
            {
                return "https://it-afe-ext.payments.example/VirtualMerchantQA/";
            }
            case UAT:
            {
                return "https://uat-int.payments.example/VirtualMerchant/";
            }
            case UAT_EXTERNAL:
            {
                return "https://uat-ext.payments.example/VirtualMerchant/";
            }
            case DEV:
            {
                return "http://dev.payments.example:8080/VirtualMerchant/";
            }
            case CI_01:
            {
                return "https://ci-01.payments.example/VirtualMerchant/";
            }
            case CI_AFE:
            {
                return "https://ci-afe.payments.example/VirtualMerchant/";
            }
            case PERF_TEST:
            {
                return "https://perf-test.payments.example/VirtualMerchant/";
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * True only for PROD, DEMO and ALPHA; a null type is not in the set and gives false.
     */
    @Override
    public boolean isServerExternal(final ECLServerType serverType)
    {
        return externalServerTypes.contains(serverType);
    }

    @Override
    public ConvergeTransactionRequest createConvergeTransactionRequest(
            ConvergeTransactionRequest convergeTransactionRequest,
            ECLTransactionInterface transaction, ECLTenderInterface tender,
            ECLCardReaderAttributes cardReaderAttributes) {

        return null;
    }

    /**
     * The decoder is fetched from ECLCommerce.commerceFactories on each call. Any exception is
     * logged and turned into null, so a bad signature string does not stop a search result from
     * being built.
     */
    private static byte[] decodeBase64(final String input) {
        try {
            final Base64 myBase64 = ECLCommerce.commerceFactories.getBase64();
            return myBase64.decode(input, Base64.DEFAULT);
        } catch (final Exception ee) {
            commerceLogger.error("decode exception", ee);
            return null;
        }
    }

    /**
     * Like decodeBase64, the factory is looked up on each call, and a failure is logged and
     * returned as null rather than thrown.
     */
    private static Bitmap createBitmap(final byte[] bytes) {
        try {
            final BitmapFactory factory = ECLCommerce.commerceFactories.getBitmapFactory();
            return factory.createBitmap(bytes);
        } catch (final Exception ee) {
            commerceLogger.error("createBitmap exception", ee);
            return null;
        }
    }

    /**
     * Resolves the card scheme from the card scheme field, falling back to the short card description.
     *
     * @param response
     * @return Enum representation of card scheme based on backend String
     */
    private static ECLCardTenderScheme resolveCardScheme(final ConvergeResponse response) {

        // The scheme field wins over the short description, and whichever is used is uppercased
        // before mapping; when both are empty, the mapper receives null.
        String theScheme = null;

        if (!ECLStringUtil.isNullOrEmpty(response.ssl_card_scheme, false)) {
            theScheme = response.ssl_card_scheme.toUpperCase();
        } else if (!ECLStringUtil.isNullOrEmpty(response.ssl_card_short_description, false)) {
            theScheme = response.ssl_card_short_description.toUpperCase();
        }

        return ConvergeResponseMapper.toCardTenderScheme(theScheme);
    }

    /**
     * Keyed, swiped, chip and contactless modes map to their entry types. A string that fromText
     * rejects with IllegalArgumentException, or any mode outside the switch, gives UNKNOWN.
     */
    private static ECLCardEntryType parseCardEntryType(String ssl_entry_mode) {

        try {
            CardEntryType entryType = CardEntryType.fromText(ssl_entry_mode);

            switch (entryType)
            {
                case KEYED:
                {
                    return ECLCardEntryType.MANUALLY_ENTERED;
                }
                case SWIPED:
                {
                    return ECLCardEntryType.SWIPE;
                }
                case CHIP:
                {
                    return ECLCardEntryType.EMV_CONTACT;
                }
                case CONTACTLESS:
                {
                    return ECLCardEntryType.MSD_PROXIMITY;
                }
            }
        } catch (IllegalArgumentException ee) {
            return ECLCardEntryType.UNKNOWN;
        }
        return ECLCardEntryType.UNKNOWN;
    }

    /**
     * Credit, debit, food-stamp and cash-benefit values all count as CARD tender, cash and
     * electronic check get their own tender types, and unrecognised text gives UNKNOWN.
     */
    private static ECLTenderType parseTenderType(String ssl_card_type) {

        try {
            CardType cardType = CardType.fromText(ssl_card_type);

            switch(cardType) {
                case CREDITCARD:
                case DEBITCARD:
                case FOODSTAMP:
                case CASHBENEFIT:
                    return ECLTenderType.CARD;
                case CASH:
                    return ECLTenderType.CASH;
                case ELECTRONICCHECK:
                    return ECLTenderType.ELECTRONICCHECK;
                default:
                    break;
            }
        } catch (IllegalArgumentException ee) {
            return ECLTenderType.UNKNOWN;
        }
        return ECLTenderType.UNKNOWN;
    }

    /**
     * Cash and electronic check have no card type and give UNKNOWN, as does text that fromText
     * rejects, so only the four card values map to a specific card type.
     */
    private static ECLCardType parseCardType(String ssl_card_type) {
        try {
            CardType cardType = CardType.fromText(ssl_card_type);

            switch(cardType) {
                case CREDITCARD:
                    return ECLCardType.CREDIT;
                case DEBITCARD:
                    return ECLCardType.DEBIT;
                case FOODSTAMP:
                    return ECLCardType.EBT_FOOD_STAMP;
                case CASHBENEFIT:
                    return ECLCardType.EBT_CASH_BENEFIT;
                case CASH:
                case ELECTRONICCHECK:
                    return ECLCardType.UNKNOWN;
                default:
                    break;
            }
        } catch (IllegalArgumentException ee) {
            return ECLCardType.UNKNOWN;
        }
        return ECLCardType.UNKNOWN;
    }

    /**
     * A transaction is refundable when it is a sale or a cash advance and its authorization result
     * counts as approved.
     */
    private static boolean isRefundable(final ECLTransactionType transactionType, final ECLTransactionState state, final ECLTransactionAuthorizationResult authorizationResult) {
        return  (ECLTransactionType.isSale(transactionType) || transactionType == ECLTransactionType.CASH_ADVANCE)
            && ECLTransactionAuthorizationResult.isApproved(authorizationResult);
    }

    /**
     * All four conditions must hold. An approved credit-card sale that is not yet committed is
     * voidable, while the same sale once COMMITTED, or an approved debit sale, is not.
     */
    private static boolean isVoidable(final ECLTransactionType transactionType, final ECLTenderType tenderType, final ECLCardType cardType, final ECLTransactionAuthorizationResult authorizationResult, final boolean settled) {
        final boolean transactionTypeAllowsVoid = ECLTransactionType.isSale(transactionType)
            || ECLTransactionType.isRefund(transactionType)
            || transactionType == ECLTransactionType.CASH_ADVANCE;
        final boolean tenderTypeAllowsVoid = tenderType == ECLTenderType.CARD && cardType == ECLCardType.CREDIT;

        return transactionTypeAllowsVoid &&
            tenderTypeAllowsVoid &&
            ECLTransactionAuthorizationResult.isApproved(authorizationResult) &&
            !settled;
    }

    /**
     * Tip adjustment needs a sale or pre-auth, a credit card and an approved result; whether the
     * transaction is settled is not checked here.
     */
    private static boolean isTipAdjustable(final ECLTransactionType transactionType, final ECLTenderType tenderType, final ECLCardType cardType, final ECLTransactionAuthorizationResult authorizationResult) {
        final boolean transactionTypeAllowsTipAdjust = ECLTransactionType.isSaleOrPreAuth(transactionType);
        final boolean tenderTypeAllowsTipAdjust = tenderType == ECLTenderType.CARD && cardType == ECLCardType.CREDIT;

        return transactionTypeAllowsTipAdjust &&
            tenderTypeAllowsTipAdjust &&
            ECLTransactionAuthorizationResult.isApproved(authorizationResult);
    }

    /**
     * Only an outcome that is fully DECLINED, not one partially approved, whose debit response
     * code maps to MAC_VALIDATION_FAILED gets the flag; other outcomes are left unchanged.
     */
    static void flagMacValidationFailure(final ECLEmvCardTransactionOutcome outcome) {
        if (outcome.getAuthorizationResult() == ECLTransactionAuthorizationResult.DECLINED
                && ResponseCode.fromCode(outcome.getDebitResponseCode()) == ResponseCode.MAC_VALIDATION_FAILED)
        {
            outcome.addProcessingResponseFlag(ECLTransactionProcessingResponseFlag.AUTH_REQUEST_MAC_VALIDATION_FAILED);
        }
    }

    /**
     * Token errors are reported only for approved response codes. A token response other than
     * "SUCCESS" in any case is checked first and wins, then an add-token response other than "Card
     * Added" or "Card Updated"; an absent field raises no error. Example: an approved response
     * with token "FAILURE" gives a generation failure even when the add-token message is fine.
     */
    private static ECCError resolveTokenError(final ConvergeResponse response, final ECLResponseCode responseCode)
    {
        if (ECLResponseCode.isApproved(responseCode))
        {
            if (response.ssl_token_response != null
                    && !successStatus.equalsIgnoreCase(response.ssl_token_response))
            {
                return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionTokenGenerationFailure);
            }
            if (response.ssl_add_token_response != null
                    && !cardAddedMessage.equalsIgnoreCase(response.ssl_add_token_response)
                    && !cardUpdatedMessage.equalsIgnoreCase(response.ssl_add_token_response))
            {
                return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionStoreTokenFailure);
            }
        }
        return null;
    }


    /**
     * The card's expiration date is reported as the token's expiration only when a non-empty token
     * came back; otherwise it is null.
     */
    private static String getTokenExpirationDate(final ConvergeResponse response)
    {
        final String tokenObtained = response.ssl_token;
        if (tokenObtained != null && !tokenObtained.isEmpty()) {
            return response.ssl_exp_date;
        }
        else {
            return null;
        }
    }


    /**
     * An approval code that is empty or all whitespace becomes null, so outcomes never carry a
     * blank code; any other code is returned as received, untrimmed.
     */
    private static String normalizeApprovalCode(final String ssl_approval_code) {
        String auth = ssl_approval_code;
        if (auth != null && auth.trim().isEmpty()) {
            auth = null;
        }
        return auth;
    }

    /**
     * Wraps the script string as is, so a missing script still gives a non-null ECLIssuerScript
     * holding null.
     */
    private static ECLIssuerScript createIssuerScript(final String script) {
        return new ECLIssuerScript(script);
    }

    /**
     * Only "y" or "Y" means an update is needed; null and any other value give false.
     */
    private static boolean isEmvKeyUpdateNeeded(final String ssl_update_emv_keys) {
        return "y".equalsIgnoreCase(ssl_update_emv_keys);
    }

    /**
     * Parses a date in "MM/dd/yyyy hh:mm:ss a" format; returns null if empty or unparseable.
     */
    private static Date parseDate(final String date) {
        Date retValue = null;

        if (date != null && !date.isEmpty())
        {
            // SimpleDateFormat is not thread-safe, so each call makes its own. Locale.US makes the
            // AM/PM marker parse in English, and the result is read in the JVM's default time
            // zone.
            final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);

            try
            {
                // On a ParseException the result stays null; the javadoc's "returns null" for
                // unparseable input comes from this.
                retValue = sdf.parse(date);
            }
            catch (final ParseException ex)
            {
            }
        }

        return retValue;

    }

    private static ECLTransactionOutcome buildTransactionOutcome(final ConvergeTransactionRequest request, final ECLCurrencyCode currencyCode, final ECLTenderType tenderType)
    {
        final ECLTransactionOutcome.Builder builderForECLTransactionOutcome = new ECLTransactionOutcome.Builder();
        // The checked mapper is tried first, and only its UNKNOWN result falls back to reading the
        // raw response code, which covers responses that carry just AA, AP or ND.
        ECLTransactionAuthorizationResult authorizationResult = ConvergeResponseMapper.toAuthorizationResultChecked(request.response);
        if (authorizationResult == ECLTransactionAuthorizationResult.UNKNOWN) {
            authorizationResult = parseAuthorizationResult(request.response.ssl_response_code);
        }
        String clientTransactionIdentifier = request.response.ssl_client_txn_id;

        // The response's client transaction id wins; the id sent on the request is used only when
        // the response's is empty by the same non-empty check used elsewhere in this class.
        if (ECLStringUtil.isNullOrEmpty(clientTransactionIdentifier, true))
        {
            clientTransactionIdentifier = request.ssl_client_txn_id;
        }

        // The authorization mode is always ISSUER here. The surcharge receives both the amount
        // sent on the request and the amount returned in the response, and all money is converted
        // with the caller's currency, not the response's terminal currency.
        ECLTransactionOutcome transactionOutcome =
            builderForECLTransactionOutcome
                .authorizationResult(authorizationResult)
                .authorizationMode(ECLTransactionAuthorizationMode.ISSUER)
                .identifier(request.response.ssl_txn_id)
                .merchantTransactionReference(request.response.ssl_merchant_txn_id)
                .clientTransactionIdentifier(clientTransactionIdentifier)
                .note(request.response.ssl_description)
                .date(parseDate(request.response.ssl_txn_time))
                .tenderType(tenderType)
                .invoiceNumber(request.response.ssl_invoice_number)
                .amountAuthorized(ECLMoneyUtil.convertStringToMoney(currencyCode, request.response.ssl_amount))
                .baseAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, request.response.ssl_base_amount))
                .surchargeAmount(request.ssl_credit_surcharge_amount, ECLMoneyUtil.convertStringToMoney(currencyCode, request.response.ssl_credit_surcharge_amount))
                .serviceFeeAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, request.response.ssl_service_fee_amount))
                .serviceFeeTransactionId(request.response.ssl_service_fee_txn_id)
                .serviceFeeTransactionApprovalCode(request.response.ssl_service_fee_approval_code)
                .serviceFeeTransactionDate(parseDate(request.response.ssl_service_fee_txn_time))
                .tipAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, request.response.ssl_tip_amount))
                .transactionType(ConvergeResponseMapper.toTransactionType(request.response.ssl_transaction_type))
                .build();

        return transactionOutcome;

    }

    /**
     * Null or empty input gives UNKNOWN. Otherwise the code is trimmed and uppercased before an
     * exact comparison, so " aa " gives APPROVED, "ap" gives PARTIALLY_APPROVED and "nd" gives
     * DECLINED; any other code gives UNKNOWN.
     */
    private static ECLTransactionAuthorizationResult parseAuthorizationResult(String responseCodeStringValue) {

        if (ECLStringUtil.isNullOrEmpty(responseCodeStringValue, true))
        {
            return ECLTransactionAuthorizationResult.UNKNOWN;
        }

        final String trimmedResponseCode = responseCodeStringValue.trim().toUpperCase();

        if (trimmedResponseCode.compareTo("AA") == 0)
        {
            return ECLTransactionAuthorizationResult.APPROVED;
        }
        else if (trimmedResponseCode.compareTo("AP") == 0)
        {
            return ECLTransactionAuthorizationResult.PARTIALLY_APPROVED;
        }
        else if (trimmedResponseCode.compareTo("ND") == 0)
        {
            return ECLTransactionAuthorizationResult.DECLINED;
        }
        else
        {
            return ECLTransactionAuthorizationResult.UNKNOWN;
        }
    }

}
