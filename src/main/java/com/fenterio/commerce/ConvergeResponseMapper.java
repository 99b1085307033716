/*
 * Translates raw gateway response data (string fields and numeric error codes carried by
 * ConvergeResponse and its subtypes) into the commerce library's own types: authorization results,
 * response codes, transaction types and states, card schemes, AVS codes, tri-state flags, signed
 * money, errors and DCC eligibility details. Four static lookup maps are filled once by the static
 * initializer and afterwards only read by the to* methods, so every lookup sees fully built
 * tables. toAuthorizationResult is the central decision path; toAuthorizationResultChecked and
 * applyReverseResult are layered on top of it. Error codes flow through toCommerceError, which
 * first tries to pick a specific code from the debug message and otherwise falls back to a
 * per-code switch. All members are static and the class cannot be instantiated.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTriState;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stateless apart from the four maps below, which are written only by the private init methods
 * during class initialization.
 */
class ConvergeResponseMapper {
    /**
     * Keyed by the toString text of AuthorizationResponseCode constants. toAuthorizationResult
     * uppercases the incoming message before lookup, so a key can only ever match if its text is
     * itself uppercase.
     */
    private static final Map<String, ECLTransactionAuthorizationResult> authResultByMessage = new HashMap<String, ECLTransactionAuthorizationResult>();
    /**
     * Keyed by ConvergeTransactionType toString values; toTransactionType uppercases its input
     * before looking it up.
     */
    private static final Map<String, ECLTransactionType> transactionTypeByCode = new HashMap<String, ECLTransactionType>();
    /**
     * Keyed by three-letter uppercase status codes; toTransactionState uppercases its input first,
     * so "stl" and "STL" resolve the same way.
     */
    private static final Map<String, ECLTransactionState> transactionStateByCode = new HashMap<String, ECLTransactionState>();
    /**
     * Holds both full scheme names and short names pointing at the same scheme. toCardTenderScheme
     * looks the string up exactly as received, without changing its case.
     */
    private static final Map<String, ECLCardTenderScheme> cardSchemeByName = new HashMap<String, ECLCardTenderScheme>();

    static {
        // Each init method fills a different map, so their relative order has no effect; class
        // initialization completes before any static method of this class can run, so the maps are
        // never seen half filled.
        initTransactionTypeMap();
        initAuthResultMap();
        initTransactionStateMap();
        initCardSchemeMap();
    }

    // we can't instantiate this class
    private ConvergeResponseMapper() {
    }

    /**
     * Every failure collapses to 0: null, blank, non-numeric text such as "12a" and out-of-range
     * values such as "9999999999" all return 0, so a real "0" cannot be told apart from bad input.
     * "12" returns 12.
     */
    static int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception noop) {
            return 0;
        }
    }

    /**
     * A code of 0 means success and yields null, so callers must null-check the result. Otherwise
     * the int becomes an ECLConvergeError.Codes value, is translated to a commerce code with help
     * from the debug message, and the original gateway error is attached as the single cause in an
     * immutable one-element list.
     */
    static ECCError toCommerceError(int errorCode, String debugMessage) {
        if (errorCode == 0) return null; // no error

        ECLConvergeError.Codes convergeCode = ECLConvergeError.Codes.fromCode(errorCode);
        return ECLCommerceError.error(toCommerceErrorCode(convergeCode, debugMessage), Collections.singletonList(new ECLConvergeError(convergeCode, debugMessage)));
    }

    /**
     * A code sent by the gateway is passed through untouched. Only when it is null or empty is one
     * synthesized from the authorization result: APPROVED gives "AA", PARTIALLY_APPROVED gives
     * "AP", and anything else, including a null result, gives "ND".
     */
    static ECLResponseCode toResponseCode(String responseCode, ECLTransactionAuthorizationResult authorizationResult) {
        if (responseCode == null || responseCode.isEmpty()) {
            if (authorizationResult == ECLTransactionAuthorizationResult.APPROVED) {
                responseCode = "AA";
            } else if (authorizationResult == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED) {
                responseCode = "AP";
            } else responseCode = "ND";
        }

        return new ECLResponseCode(responseCode);
    }

    /**
     * Decides in a fixed precedence: the transaction id prefix first, then the numeric result when
     * there is no message text, then an exact message match with an optional refinement, then a
     * prefix match, and finally UNKNOWN. txnResponse itself must not be null.
     */
    static ECLTransactionAuthorizationResult toAuthorizationResult(ConvergeResponse txnResponse) {
        // A transaction id beginning with "T" or "t" returns REJECTED at once, before the message
        // or numeric result is looked at. The emptiness check runs first so startsWith is never
        // called on null.
        if (!ECLStringUtil.isNullOrEmpty(txnResponse.ssl_txn_id, true) && (txnResponse.ssl_txn_id.startsWith("T") || txnResponse.ssl_txn_id.startsWith("t")))
            return ECLTransactionAuthorizationResult.REJECTED;

        // With no message text to go on, the numeric ssl_result alone decides between APPROVED and
        // DECLINED.
        if (null == txnResponse.ssl_result_message || txnResponse.ssl_result_message.isEmpty())
            return sslResultToAuthResult(txnResponse.ssl_result);
        // Uppercasing makes the match case-insensitive against the uppercase keys in
        // authResultByMessage.
        String message = txnResponse.ssl_result_message.toUpperCase();
        if (authResultByMessage.containsKey(message)) {
            // a plain decline may be refined by the issuer response
            ECLTransactionAuthorizationResult authRet = authResultByMessage.get(message);
            if (authRet == ECLTransactionAuthorizationResult.DECLINED) {
                // Only a plain DECLINED is refined, and only an issuer response that
                // ResponseCode.fromCode resolves to CARD_USAGE_EXCEEDED_COUNT changes it; every
                // other issuer value, and every mapped result other than DECLINED, is returned
                // unchanged.
                ResponseCode issuerResponse = ResponseCode.fromCode(txnResponse.ssl_issuer_response);
                if (issuerResponse == ResponseCode.CARD_USAGE_EXCEEDED_COUNT) {
                    authRet = ECLTransactionAuthorizationResult.CARD_USAGE_EXCEEDED_COUNT;
                }
            }
            return authRet;
        }
        // now for those that we can't define exactly, we map the start portion
        if (message.startsWith(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_CALL_REF.toString()))
            return ECLTransactionAuthorizationResult.DECLINED_CONTACT_SUPPORT_CENTER;

        // Reached when the message neither matches a key exactly nor starts with the call-referral
        // text. The exact call-referral text is itself a key in the map, so that prefix check only
        // catches longer messages that begin with it.
        return ECLTransactionAuthorizationResult.UNKNOWN;
    }

    /**
     * Null or empty gives UNKNOWN, as does any code missing from the table: for example "opn"
     * becomes UNCOMMITTED, while "XYZ" becomes UNKNOWN.
     */
    static ECLTransactionState toTransactionState(String ssl_trans_status) {
        if (ssl_trans_status == null || ssl_trans_status.isEmpty()) return ECLTransactionState.UNKNOWN;
        String ssl_trans_status_upper = ssl_trans_status.toUpperCase();
        if (transactionStateByCode.containsKey(ssl_trans_status_upper)) {
            return transactionStateByCode.get(ssl_trans_status_upper);
        }
        return ECLTransactionState.UNKNOWN;
    }

    /**
     * Several gateway type strings collapse onto one library type here, for example each of the
     * chip, swipe and plain sale codes becomes SALE. Null, empty or unlisted strings give UNKNOWN.
     */
    static ECLTransactionType toTransactionType(String txnType) {
        if (txnType == null || txnType.isEmpty()) return ECLTransactionType.UNKNOWN;
        String txnTypeUpper = txnType.toUpperCase();
        if (transactionTypeByCode.containsKey(txnTypeUpper)) {
            return transactionTypeByCode.get(txnTypeUpper);
        }
        return ECLTransactionType.UNKNOWN;
    }

    /**
     * Null, empty or unlisted names give UNKNOWN. Because the input is not case-normalized, a full
     * scheme name sent in lowercase also ends up UNKNOWN.
     */
    static ECLCardTenderScheme toCardTenderScheme(String theScheme) {
        if (theScheme == null || theScheme.isEmpty()) return ECLCardTenderScheme.UNKNOWN;
        if (cardSchemeByName.containsKey(theScheme)) {
            return cardSchemeByName.get(theScheme);
        }
        return ECLCardTenderScheme.UNKNOWN;
    }

    /**
     * Mutates and returns the same outcome object. A null outcome is returned as is. A missing
     * reversal response marks the original as DECLINED, as does a reversal whose checked result is
     * APPROVED; any other reversal result leaves the outcome untouched.
     */
    static ECLEmvCardTransactionOutcome applyReverseResult(ECLEmvCardTransactionOutcome originalOutcome, ConvergeResponse reverseResult) {
        if (originalOutcome == null) {
            return originalOutcome;
        }
        if (reverseResult != null) {
            // The checked variant is used so that a reversal response carrying an error code
            // counts as DECLINED, which is not APPROVED, and therefore leaves the original outcome
            // unchanged.
            ECLTransactionAuthorizationResult authorizationResult = ConvergeResponseMapper.toAuthorizationResultChecked(reverseResult);
            if (authorizationResult == ECLTransactionAuthorizationResult.APPROVED) {
                originalOutcome.updateResult(ECLTransactionAuthorizationResult.DECLINED);
            }
        } else {
            originalOutcome.updateResult(ECLTransactionAuthorizationResult.DECLINED);
        }

        return originalOutcome;
    }

    /**
     * Returns null when the currency or the amount text is missing. Otherwise the amount is
     * converted to a long using the currency's code and then stored as a magnitude plus a sign
     * flag: a converted value of -1250 is stored as 1250 with isNegative true, while 1250 stays
     * 1250 with isNegative false.
     */
    static ECLMoneySupportingNegativeMoney toSignedMoney(ECLCurrencyCode currencyCode, String amountString) {
        if (currencyCode == null || amountString == null || amountString.isEmpty()) return null;
        long money = ECLMoneyUtil.convertStringToAmount(amountString, currencyCode.toString());
        boolean isNegative = false;
        // money shouldn't be negative; isNegative should do the job
        if (money < 0) {
            isNegative = true;
            money = money * (-1);
        }

        return new ECLMoneySupportingNegativeMoney(currencyCode, money, isNegative);
    }

    /**
     * A non-null errorCode short-circuits to DECLINED without reading any of the message fields.
     * Only a response with no error code goes through the full toAuthorizationResult mapping.
     * converResp must not be null.
     */
    static ECLTransactionAuthorizationResult toAuthorizationResultChecked(ConvergeResponse converResp) {
        if (converResp.errorCode == null) return toAuthorizationResult(converResp);
        return ECLTransactionAuthorizationResult.DECLINED;
    }

    /**
     * Only the exact strings "1" and "0" map to YES and NO. Anything else, such as "2", " 1" or
     * "true", gives UNKNOWN, as do null and empty.
     */
    static ECLTriState oneZeroToTriState(String oneZero) {
        if (oneZero == null || oneZero.isEmpty()) return ECLTriState.UNKNOWN;
        if (oneZero.equals("1")) return ECLTriState.YES;
        if (oneZero.equals("0")) return ECLTriState.NO;
        return ECLTriState.UNKNOWN;
    }

    /**
     * Matching is exact and case-sensitive: "Y" gives YES and "N" gives NO, while "y", "yes" or
     * null give UNKNOWN.
     */
    static ECLTriState yesNoToTriState(String yesOrNo) {
        if (yesOrNo == null || yesOrNo.isEmpty()) return ECLTriState.UNKNOWN;
        if (yesOrNo.equals("Y")) return ECLTriState.YES;
        if (yesOrNo.equals("N")) return ECLTriState.NO;
        return ECLTriState.UNKNOWN;
    }

    /**
     * Unlike yesNoToTriState, this method never returns UNKNOWN. Only an exact "Y" gives YES;
     * null, empty, "N" or "y" all give NO.
     */
    static ECLTriState yOnlyToTriState(String yesOrNo) {
        if (yesOrNo == null || yesOrNo.isEmpty()) return ECLTriState.NO;
        if (yesOrNo.equals("Y")) return ECLTriState.YES;
        return ECLTriState.NO;
    }

    /**
     * Input is trimmed before comparing, so " 0 " counts as approved. Null, or any other value
     * such as "1", gives DECLINED.
     */
    private static ECLTransactionAuthorizationResult sslResultToAuthResult(String ssl_result) {
        if (ssl_result == null || !ssl_result.trim().equals("0")) {
            return ECLTransactionAuthorizationResult.DECLINED;
        }
        return ECLTransactionAuthorizationResult.APPROVED;
    }

    /**
     * The message-based refinements must run before the switch. Inside the switch, InvalidField
     * maps to the generic ECLTransactionInvalidTransactionRequest, so an InvalidField error
     * without the tip field in its message still ends up there.
     */
    private static ECLCommerceError.Codes toCommerceErrorCode(ECLConvergeError.Codes code, String debugMessage) {
        // The tip refinement applies only to InvalidField, and only when the debug message names
        // the ssl_tip_amount field.
        if (code == ECLConvergeError.Codes.InvalidField && debugMessage != null && debugMessage.contains("ssl_tip_amount"))
            return ECLCommerceError.Codes.ECLTransactionTipNotAllowedForAccount;

        // The description check comes ahead of the generic FieldTooLarge block, so a message
        // naming ssl_description gets its own code rather than the generic too-long code.
        if (code == ECLConvergeError.Codes.FieldTooLarge && debugMessage != null && debugMessage.contains("ssl_description"))
            return ECLCommerceError.Codes.ECLTransactionDescriptionLimitExceeded;

        // it seems that this error code is indicative of a field that's too large
        // we check the additional information message to see if we can help the
        // developer
        if (code == ECLConvergeError.Codes.FieldTooLarge) {
            // avoid a null reference exception hitting contains on a null string
            if (null != debugMessage) {
                // The first substring that matches wins, in the order zip, address, merchant
                // transaction id. A FieldTooLarge error whose message names none of these fields,
                // or has a null message, falls through to ECLTransactionFieldTooLong.
                if (debugMessage.contains("ssl_avs_zip"))
                    return ECLCommerceError.Codes.ECLTransactionAvsZipCharLimitExceeded;
                if (debugMessage.contains("ssl_avs_address"))
                    return ECLCommerceError.Codes.ECLTransactionAvsAddressCharLimitExceeded;
                if (debugMessage.contains("ssl_merchant_txn_id"))
                    return ECLCommerceError.Codes.ECLTransactionMerchantReferenceIdCharLimitExceeded;
            }

            // if we can't help the developer by mapping to a more specific error
            // we return the generic field too long error
            return ECLCommerceError.Codes.ECLTransactionFieldTooLong;
        }

        // Every code not handled above, including InvalidField without the tip field, is
        // classified purely by its value.
        return toCommerceErrorCodeByCode(code);
    }

    /**
     * Many gateway codes are grouped into a smaller set of commerce codes. Any value not listed in
     * a case falls to the default, ECLTransactionFailure.
     */
    private static ECLCommerceError.Codes toCommerceErrorCodeByCode(ECLConvergeError.Codes code) {
        switch (code) {
            case GatewayNotResponding:
            case TimeOut:
            case AdapterError:
            case GatewayError:
                // Gateway silence, timeouts, adapter errors and gateway errors are all reported as
                // one transport failure.
                return ECLCommerceError.Codes.ECLTransportCommunicationFailure;
            case SystemUnavailable:
                return ECLCommerceError.Codes.ECLSystemUnavailable;
            case NotPermitted:
            case HttpNotAllowed:
            case KeyedCheckIsNotAllowedForThisTerminal:
            case Denied:
            case HttpReferrerInvalid:
                // Permission and referrer refusals are reported as a transaction that is invalid
                // for the account.
                return ECLCommerceError.Codes.ECLTransactionInvalidTransactionForAccount;
            case InvalidCredentials:
            case UserIdMissing:
            case CredentialsInvalid:
            case MidOrUserIdInvalid:
            case PinMissing:
            case PinInvalid:
            case MidNotSupplied:
                // Every missing or invalid identifier, user or PIN credential collapses into a
                // single invalid-credentials code.
                return ECLCommerceError.Codes.ECLTransactionInvalidCredentials;
            case EmailInvalid:
                return ECLCommerceError.Codes.ECLTransactionEmailInvalid;
            case MissingField:
                return ECLCommerceError.Codes.ECLTransactionRequestBad;
            case Cvv2NoData:
            case Cvv2Missing:
                return ECLCommerceError.Codes.ECLTransactionMissingCvv2;
            case InvalidRequest:
                return ECLCommerceError.Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidTransactionID:
                return ECLCommerceError.Codes.ECLTransactionInvalidTransactionId;
            case PanInvalid:
                return ECLCommerceError.Codes.ECLTransactionInvalidCardNumber;
            case ExpiryInvalid:
                return ECLCommerceError.Codes.ECLTransactionInvalidExpiry;
            case AmountInvalid:
            case CashBackAmountInvalid:
            case RefundExcessive:
                return ECLCommerceError.Codes.ECLTransactionAmountInvalid;
            case DeclinedInvalidCard:
            case InvalidCardInformation:
            case InvalidTrack2Data:
            case InvalidTrackData:
                // Errors about the card or its track data are reported as card reader data
                // problems rather than as request problems.
                return ECLCommerceError.Codes.ECLCardReaderCardDataInvalid;
            case MissingPinData:
                return ECLCommerceError.Codes.ECLTransactionRequiresPin;
            case InvalidCVV2IndicatorValue:
            case InvalidCVV2Value:
                return ECLCommerceError.Codes.ECLTransactionInvalidCvv2;
            case InvalidCardPresentIndicator:
                return ECLCommerceError.Codes.ECLTransactionInvalidCardPresentIndicator;
            case SignatureFormatInvalid:
            case SignatureTypeInvalid:
                return ECLCommerceError.Codes.ECLUnsupportedSignatureFormat;
            case InvalidToken:
                return ECLCommerceError.Codes.ECLTransactionInvalidToken;
            case TransactionCurrencyIsNotAllowedForThisCardType:
            case TransactionCurrencyIsNotAllowedForThisTerminal:
            case UnsupportedTransactionCurrency:
            case InvalidTransactionCurrency:
                // Every currency mismatch or unsupported-currency code is reported as one
                // unsupported-currency error.
                return ECLCommerceError.Codes.ECLTransactionUnsupportedCurrency;
            case InvalidSearchAmount:
            case InvalidSearchTransaction:
            case InvalidSearchCardType:
            case InvalidSearchCardBrand:
            case InvalidSearchCriteria:
            case InvalidSearchDate:
                // All search-parameter errors share a single code, so callers cannot tell from it
                // which search field was wrong.
                return ECLCommerceError.Codes.ECLTransactionSearchRequestBad;
            case EmailIsNotSetupForThisTerminal:
                return ECLCommerceError.Codes.ECLTransactionEmailNotConfigured;
            case OctNotEligible:
                return ECLCommerceError.Codes.ECLTransactionOctNotEligible;
            case InvalidHealthcareAmountCalculation:
                return ECLCommerceError.Codes.ECLTransactionInvalidHealthcareAmountCalculation;
            case InvalidTotalAmountForHealthcare:
                return ECLCommerceError.Codes.ECLTransactionInvalidTotalAmountForHealthcare;
            case ManualTransactionDeclined:
            case DeclinedPleaseRetryXXXX:
            case DeclinedCVV2:
            case DeclinedCallRef:
            case DeclinedCallAuthCenter:
            case DeclinedSeqErrPlsCall:
            case DeclinedServNotAllowed:
            case DeclinedRecordNotFound:
            case DeclinedNotOnFile:
            case DeclinedMustSettleMMDD:
            case DeclinedInvalidVoidData:
            case DeclinedInvalidTermID2:
            case DeclinedInvalidTermID1:
            case DeclinedInvalidTermID:
            case DeclinedIncorrectPIN:
            case DeclinedExpiredCard:
            case DeclinedReqExceedsBal:
            case DeclinedHelp:
            case Declined:
            case DeclinedApplTypeError:
            case DeclinedAmountError:
            case DeclinedPickUpCard:
            case DeclinedInvalidRecordNumberInResponse:
            case DeclinedInvalidLRCInResponse:
            case DeclinedInvalidResponse:
            case DeclinedInvalidLRC:
            case DeclinedInvalidPacket:
            case DeclinedInvalidRegKey:
            case ServiceFeeTransactionDeclined:
                // These are error-code level declines, separate from the authorization results
                // that toAuthorizationResult derives from the message text.
                return ECLCommerceError.Codes.ECLTransactionDeclined;
            case InvalidType:
            case ReceiptUrlMissing:
            case InvalidInstallmentID:
            case InvalidRecurringID:
            case InvalidInstallmentNumber:
            case InvalidPaymentDate:
            case InvalidBillingCycle:
            case InvalidImageData:
            case InvalidKeyPointer:
            case InvalidField:
            case MinimumLengthError:
            case MissingMACValue:
            case MICRDataAndImageMismatch:
            case InvalidMICRData:
            case InvalidVoucherNumber:
            case InvalidEGCTenderType:
            case InvalidEGCTransactionType:
            case SurchargeInvalid:
            case AccountTypeInvalid:
            case TaxInvalid:
            case FieldTooLarge:
            case InvalidBatchFileExtension:
            case InvalidBatchFileFormat:
            case InvalidBatchFileName:
            case MissingBatchFile:
            case InvalidResponseFileName:
            case MissingResponseFileName:
            case InvalidTip:
            case EndOfMonthAndNextPaymentDateCombinationMismatch:
            case SwipeDataIsNotAllowedForThisMarketSegment:
            case ExceededThe10MinutesWindow:
            case HalfOfMonthAndNextPaymentDateCombinationMismatch:
            case InvalidHalfOfMonthValue:
            case InvalidEndOfMonthValue:
            case InvalidResponseFileLength:
            case InvalidFieldsInTheBatchFile:
            case FileAlreadyImported:
            case InvalidTransactionTypePresentInBatchFile:
            case InvalidBatchImportRequest:
            case MissingTravelInformation:
            case TransactionCurrencyMismatch:
            case InvalidTravelInformation:
            case TransactionTimeExceeded:
            case InvalidCountryCode:
            case InvalidAmount:
            case InvalidBINOverrideValue:
            case InvalidDBAName:
            case ValueForSsl_xidIsRequired:
            case ValuesForSsl_3dsecure_valueAndSsl_xidAreRequired:
            case MasterPassIsNotSetupForThisTerminal:
            case EmvNotAllowedForThisCardType:
            case InvalidPOSEntryModeCardDataCombination:
            case InvalidMerchantIPAddress:
            case InvalidMobileIndicator:
            case MissingCheckHolderInformation:
            case InvalidCheckNumber:
            case InvalidBankRoutingNumber:
            case InvalidBankAccountNumber:
            case InvalidAgreementIndicatorValue:
            case InvalidBankAccountTypeValue:
            case RequestExceedsBalance:
            case InvalidCardType:
            case CardAlreadyActive:
                // The broad group of field, batch-file, travel, check and 3-D data validation
                // errors all map to the generic invalid-request code.
                return ECLCommerceError.Codes.ECLTransactionInvalidTransactionRequest;
            case SignatureAlreadyInSystem:
            case SignatureIsNotAllowedForThisMarketSegment:
            case SignatureImageExceedsSizeLimitation:
            case SignatureNotAllowedForCard:
                // Signature rejections by the server are kept apart from the
                // unsupported-signature-format codes above.
                return ECLCommerceError.Codes.ECLTransactionSignatureServerRejected;
            default:
                // Any gateway code not listed in a case, including ones added to the enum later,
                // becomes a generic failure.
                return ECLCommerceError.Codes.ECLTransactionFailure;
        }
    }

    /**
     * Keys come from AuthorizationResponseCode toString values. A later put with the same text
     * replaces the earlier value, so if two constants share a text, the last put wins.
     */
    private static void initAuthResultMap() {
        // Retry and network-type messages map to TEMPORARILY_UNAVAILABLE, which is distinct from
        // DECLINED.
        authResultByMessage.put(AuthorizationResponseCode.CARD_AUTHORIZATION_RESPONSE_PLEASE_RETRY5270.toString(), ECLTransactionAuthorizationResult.TEMPORARILY_UNAVAILABLE);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_APPROVAL.toString(), ECLTransactionAuthorizationResult.APPROVED);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_APPROVAL2.toString(), ECLTransactionAuthorizationResult.APPROVED);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_APPROVAL3.toString(), ECLTransactionAuthorizationResult.APPROVED);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_APPROVAL4.toString(), ECLTransactionAuthorizationResult.APPROVED);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_SUCCESS.toString(), ECLTransactionAuthorizationResult.APPROVED);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_CANNOT_CONVERT.toString(), ECLTransactionAuthorizationResult.DECLINED);

        // Entries mapped to a plain DECLINED, like these, are the only ones that
        // toAuthorizationResult may refine using the issuer response code.
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_T4.toString(), ECLTransactionAuthorizationResult.DECLINED);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED.toString(), ECLTransactionAuthorizationResult.DECLINED);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_ERROR.toString(), ECLTransactionAuthorizationResult.DECLINED);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_SUSPECTED_FRAUD.toString(), ECLTransactionAuthorizationResult.DECLINED);
        // Partial approvals become PARTIALLY_APPROVED, which toResponseCode turns into "AP"
        // whenever the gateway sends no response code.
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_PARTIAL_APPROVAL.toString(), ECLTransactionAuthorizationResult.PARTIALLY_APPROVED);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_PARTIAL_APPROVAL2.toString(), ECLTransactionAuthorizationResult.PARTIALLY_APPROVED);
        // Each CVV-related decline wording maps to SECURITY_CODE_FAILURE rather than to a plain
        // decline.
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_N7_DECLINE_CVV2.toString(), ECLTransactionAuthorizationResult.SECURITY_CODE_FAILURE);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_N7_DECLINED_CVV2.toString(), ECLTransactionAuthorizationResult.SECURITY_CODE_FAILURE);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_N7_DECLINED_CVV2_MISMATCH.toString(), ECLTransactionAuthorizationResult.SECURITY_CODE_FAILURE);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_INVALID_CVV.toString(), ECLTransactionAuthorizationResult.SECURITY_CODE_FAILURE);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_PICK_UP_CARD.toString(), ECLTransactionAuthorizationResult.PICK_UP_CARD);

        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_AMOUNT_ERROR.toString(), ECLTransactionAuthorizationResult.AMOUNT_ERROR);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_AMT_OVER_SVC.toString(), ECLTransactionAuthorizationResult.AMOUNT_TOO_LARGE);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_APPL_TYPE_ERROR.toString(), ECLTransactionAuthorizationResult.APPL_TYPE_ERROR);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_APPL_TYPE_ERROR.toString(), ECLTransactionAuthorizationResult.APPL_TYPE_ERROR);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_HELP.toString(), ECLTransactionAuthorizationResult.SYSTEM_ERROR);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_EXPIRED_CARD.toString(), ECLTransactionAuthorizationResult.EXPIRED_CARD);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_INCORRECT_PIN.toString(), ECLTransactionAuthorizationResult.INCORRECT_PIN);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_DUP_CHECK_NBR.toString(), ECLTransactionAuthorizationResult.DUPLICATE_CHECK_NUMBER);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_INVALID_CARD.toString(), ECLTransactionAuthorizationResult.INVALID_CARD);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_INVALID_CAVV.toString(), ECLTransactionAuthorizationResult.INVALID_CAVV);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_INVALID_TERM_ID.toString(), ECLTransactionAuthorizationResult.UNKNOWN_TERMINAL);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_INVLD_RT_NBR.toString(), ECLTransactionAuthorizationResult.INVALID_ROUTING_NUMBER);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_INVLD_TERM_ID_1.toString(), ECLTransactionAuthorizationResult.UNKNOWN_MERCHANT);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_INVLD_TERM_ID_2.toString(), ECLTransactionAuthorizationResult.INVALID_SERVICE_ENTITLEMENT_NUMBER);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_INVLD_VOID_DATA.toString(), ECLTransactionAuthorizationResult.INVALID_DATA);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_MAX_MONTHLY_VOL.toString(), ECLTransactionAuthorizationResult.MAXIMUM_VOLUME_REACHED);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_MICR_ERROR_MICR.toString(), ECLTransactionAuthorizationResult.MICR_READ_ERROR);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_MUST_SETTLE_MMDD.toString(), ECLTransactionAuthorizationResult.OPEN_BATCH_TOO_OLD);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_NETWORK_ERROR.toString(), ECLTransactionAuthorizationResult.TEMPORARILY_UNAVAILABLE);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_PLEASE_RETRY.toString(), ECLTransactionAuthorizationResult.TEMPORARILY_UNAVAILABLE);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_PLEASE_RETRY_5305.toString(), ECLTransactionAuthorizationResult.TEMPORARILY_UNAVAILABLE);

        // A record-not-found message is treated as a SYSTEM_ERROR rather than as a decline.
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_RECORD_NOT_FOUND.toString(), ECLTransactionAuthorizationResult.SYSTEM_ERROR);

        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_REQ_EXCEEDS_BAL.toString(), ECLTransactionAuthorizationResult.CARD_USAGE_EXCEEDED_LIMITS);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_REQ_EXCEEDS_BAL2.toString(), ECLTransactionAuthorizationResult.CARD_USAGE_EXCEEDED_LIMITS);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_SEQ_ERR_PLS.toString(), ECLTransactionAuthorizationResult.SEQUENCE_ERROR);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_SERV_NOT_ALLOWED.toString(), ECLTransactionAuthorizationResult.INVALID_SERVICE);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_TOO_MANY_CHECKS.toString(), ECLTransactionAuthorizationResult.EXCEEDED_NUMBER_OF_CHECKS);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_CALL_AUTH_CENTER.toString(), ECLTransactionAuthorizationResult.ISSUER_NEEDS_TO_BE_CONTACTED);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_ISSUER_UNAVAILABLE.toString(), ECLTransactionAuthorizationResult.ISSUER_UNAVAILABLE);

        // Matches only the exact call-referral text; longer messages that begin with this text are
        // caught by the prefix check in toAuthorizationResult.
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_CALL_REF.toString(), ECLTransactionAuthorizationResult.DECLINED_CONTACT_SUPPORT_CENTER);

        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_BY_CARD.toString(), ECLTransactionAuthorizationResult.DECLINED_BY_CARD);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_EMV_POST_AUTH_ERROR.toString(), ECLTransactionAuthorizationResult.EMV_POST_AUTH_ERROR);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_COMMUNICATION_ERROR.toString(), ECLTransactionAuthorizationResult.DECLINED_DUE_TO_COMMUNICATION_ERROR);

        // these two map to a duplicate transaction
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_DUPLICATE_RULE.toString(), ECLTransactionAuthorizationResult.DUPLICATE_TRANSACTION);
        // A decline for a previously authorized transaction is reported the same way as a decline
        // under the duplicate rule.
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_PREVIOUSLY_AUTHORIZED.toString(), ECLTransactionAuthorizationResult.DUPLICATE_TRANSACTION);

        // these are amount errors
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_EXCEEDS_AMOUNT_LIMIT.toString(), ECLTransactionAuthorizationResult.AMOUNT_TOO_LARGE);

        // gift card
        authResultByMessage.put(AuthorizationResponseCode.GIFTCARD_AUTHORIZATION_RESPONSE_ALREADY_ACTIVE.toString(), ECLTransactionAuthorizationResult.CARD_ALREADY_ACTIVE);
        // Gift card load and activation messages get their own card-state results instead of being
        // treated as generic declines.
        authResultByMessage.put(AuthorizationResponseCode.GIFTCARD_AUTHORIZATION_RESPONSE_MAX_REACHED.toString(), ECLTransactionAuthorizationResult.MAXIMUM_AMOUNT_LOADED_ON_CARD);
        authResultByMessage.put(AuthorizationResponseCode.GIFTCARD_AUTHORIZATION_RESPONSE_NON_RELOADABLE.toString(), ECLTransactionAuthorizationResult.CARD_NOT_RELOADABLE);
        authResultByMessage.put(AuthorizationResponseCode.GIFTCARD_AUTHORIZATION_RESPONSE_TRAN_NOT_ALLOWED.toString(), ECLTransactionAuthorizationResult.TRANSACTION_NOT_ALLOWED);
        authResultByMessage.put(AuthorizationResponseCode.GIFTCARD_AUTHORIZATION_RESPONSE_INVLD_TRAN_TYPE.toString(), ECLTransactionAuthorizationResult.INVALID_TRANSACTION_TYPE);
        authResultByMessage.put(AuthorizationResponseCode.GIFTCARD_AUTHORIZATION_RESPONSE_CARD_NOT_ACTIVE.toString(), ECLTransactionAuthorizationResult.CARD_NOT_ACTIVE);
        authResultByMessage.put(AuthorizationResponseCode.GIFTCARD_AUTHORIZATION_RESPONSE_DUPLICATE_TRAN.toString(), ECLTransactionAuthorizationResult.DUPLICATE_TRANSACTION);
        authResultByMessage.put(AuthorizationResponseCode.GIFTCARD_AUTHORIZATION_RESPONSE_INVALID_BATCH_ID.toString(), ECLTransactionAuthorizationResult.INVALID_BATCH_ID);
        authResultByMessage.put(AuthorizationResponseCode.GIFTCARD_AUTHORIZATION_RESPONSE_INVALID_TENDER.toString(), ECLTransactionAuthorizationResult.INVALID_TENDER);

        // avs mismatch
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AVS_MISMATCH.toString(), ECLTransactionAuthorizationResult.AVS_MISMATCH);

        // settle specific
        authResultByMessage.put(AuthorizationResponseCode.SETTLE_AUTHORIZATION_RESPONSE_SCHEDULED.toString(), ECLTransactionAuthorizationResult.SCHEDULED_FOR_SETTLEMENT);
        authResultByMessage.put(AuthorizationResponseCode.SETTLE_AUTHORIZATION_RESPONSE_EMPTY_BATCH.toString(), ECLTransactionAuthorizationResult.EMPTY_BATCH);

        // The remaining entries map cashback, PIN, withdrawal, surcharge and stop-payment messages
        // to dedicated results.
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_SYSTEM_ERROR_96.toString(), ECLTransactionAuthorizationResult.SYSTEM_ERROR);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_CASHBACK_UNAVAILABLE.toString(), ECLTransactionAuthorizationResult.CASHBACK_UNAVAILABLE);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_CASHBACK_AMOUNT_LIMIT.toString(), ECLTransactionAuthorizationResult.CASHBACK_AMOUNT_LIMIT_EXCEEDED);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_PIN_ENTRY_LIMIT.toString(), ECLTransactionAuthorizationResult.PIN_ENTRY_LIMIT_EXCEEDED);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_WITHDRAWAL_LIMIT.toString(), ECLTransactionAuthorizationResult.WITHDRAWAL_LIMIT_EXCEEDED);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_INVALID_TRAN.toString(), ECLTransactionAuthorizationResult.INVALID_TRANSACTION);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_INVALID_SURCHARGE.toString(), ECLTransactionAuthorizationResult.INVALID_SURCHARGE);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_RESTRICTED_CARD.toString(), ECLTransactionAuthorizationResult.RESTRICTED_CARD);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_BLOCKED.toString(), ECLTransactionAuthorizationResult.DECLINED_BLOCKED);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_NSF.toString(), ECLTransactionAuthorizationResult.DECLINED_NON_SUFFICIENT_FUNDS);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_STOP_PAYMENT.toString(), ECLTransactionAuthorizationResult.STOP_PAYMENT);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_STOP_ORDER.toString(), ECLTransactionAuthorizationResult.STOP_ORDER);
        authResultByMessage.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_STOP_ALL_ORDERS.toString(), ECLTransactionAuthorizationResult.STOP_ALL_ORDERS);
    }

    /**
     * The mapping runs one way only: chip, swipe and plain variants of the same operation collapse
     * onto one library type, so the original gateway type cannot be recovered from the result.
     */
    private static void initTransactionTypeMap() {
        /*
            If you want to find other types to add, look in ConvergeTransactionType
         */
        transactionTypeByCode.put(ConvergeTransactionType.PREAUTHORIZATION.toString(), ECLTransactionType.PRE_AUTH);
        // Chip and swipe pre-authorizations become PRE_AUTH, just like a plain pre-authorization.
        transactionTypeByCode.put(ConvergeTransactionType.PREAUTH_EMV_CHIP.toString(), ECLTransactionType.PRE_AUTH);
        transactionTypeByCode.put(ConvergeTransactionType.PREAUTH_EMV_SWIPE.toString(), ECLTransactionType.PRE_AUTH);

        transactionTypeByCode.put(ConvergeTransactionType.PREAUTH_COMPLETE.toString(), ECLTransactionType.PRE_AUTH_COMPLETE);
        transactionTypeByCode.put(ConvergeTransactionType.PREAUTH_DELETE.toString(), ECLTransactionType.PRE_AUTH_DELETE);

        // Both plain and chip returns map to REFUND.
        transactionTypeByCode.put(ConvergeTransactionType.RETURN.toString(), ECLTransactionType.REFUND);
        transactionTypeByCode.put(ConvergeTransactionType.SALE.toString(), ECLTransactionType.SALE);
        transactionTypeByCode.put(ConvergeTransactionType.EMV_CHIP_SALE.toString(), ECLTransactionType.SALE);
        transactionTypeByCode.put(ConvergeTransactionType.EMV_SWIPE_SALE.toString(), ECLTransactionType.SALE);
        transactionTypeByCode.put(ConvergeTransactionType.EMV_CHIP_RETURN.toString(), ECLTransactionType.REFUND);

        transactionTypeByCode.put(ConvergeTransactionType.DEBIT_SALE.toString(), ECLTransactionType.SALE);
        // Debit sales and signature transactions are both reported as SALE.
        transactionTypeByCode.put(ConvergeTransactionType.SIGNATURE.toString(), ECLTransactionType.SALE);

        transactionTypeByCode.put(ConvergeTransactionType.UPDATE_TIP.toString(), ECLTransactionType.TIP_ADJUST);

        // A force becomes FORCED_SALE, a type kept separate from an ordinary SALE.
        transactionTypeByCode.put(ConvergeTransactionType.FORCE.toString(), ECLTransactionType.FORCED_SALE);
        transactionTypeByCode.put(ConvergeTransactionType.VOID.toString(), ECLTransactionType.VOID);

        // OCT disbursements are reported as MONEY_TRANSFER_OCT.
        transactionTypeByCode.put(ConvergeTransactionType.MONEY_TRANSFER_OCT_DISBURSEMENT.toString(), ECLTransactionType.MONEY_TRANSFER_OCT);

        transactionTypeByCode.put(ConvergeTransactionType.INQUIRY.toString(), ECLTransactionType.BALANCE_INQUIRY);

        // Every cash-advance variant maps to CASH_ADVANCE.
        transactionTypeByCode.put(ConvergeTransactionType.CASH_ADVANCE.toString(), ECLTransactionType.CASH_ADVANCE);
        transactionTypeByCode.put(ConvergeTransactionType.EMV_CHIP_CASH_ADVANCE.toString(), ECLTransactionType.CASH_ADVANCE);
        transactionTypeByCode.put(ConvergeTransactionType.EMV_SWIPE_CASH_ADVANCE.toString(), ECLTransactionType.CASH_ADVANCE);
    }

    /**
     * Keys are uppercase three-letter status codes, which lines up with the uppercased lookup in
     * toTransactionState. Any code not listed here yields UNKNOWN.
     */
    private static void initTransactionStateMap() {
        // credit card
        transactionStateByCode.put("STL", ECLTransactionState.COMMITTED);
        transactionStateByCode.put("OPN", ECLTransactionState.UNCOMMITTED);
        transactionStateByCode.put("PEN", ECLTransactionState.PARTIALLY_COMMITTED);
        transactionStateByCode.put("HLD", ECLTransactionState.HOLD);
        transactionStateByCode.put("VOD", ECLTransactionState.VOID);
        transactionStateByCode.put("REV", ECLTransactionState.UNDER_REVIEW);
        // These last three states report transactions that failed because of a post-auth rule,
        // fraud prevention or a pre-auth rule.
        transactionStateByCode.put("PST", ECLTransactionState.FAILED_DUE_TO_POST_AUTH_RULE);
        transactionStateByCode.put("FPR", ECLTransactionState.FAILED_DUE_TO_FRAUD_PREVENTION);
        transactionStateByCode.put("PRE", ECLTransactionState.FAILED_DUE_TO_PRE_AUTH_RULE);
    }

    /**
     * Full names, some containing spaces, are stored exactly as written; lookups are
     * case-sensitive, so the input must match these keys character for character.
     */
    private static void initCardSchemeMap() {
        cardSchemeByName.put("JCB", ECLCardTenderScheme.JCB);
        cardSchemeByName.put("MBNA", ECLCardTenderScheme.MBNA);
        cardSchemeByName.put("VISA", ECLCardTenderScheme.VISA);
        cardSchemeByName.put("DINERS CLUB", ECLCardTenderScheme.DINERS);
        cardSchemeByName.put("DISCOVER", ECLCardTenderScheme.DISCOVER);
        cardSchemeByName.put("AMERICAN EXPRESS", ECLCardTenderScheme.AMEX);
        cardSchemeByName.put("FENTERIO GIFT CARD", ECLCardTenderScheme.GIFT_CARD);
        cardSchemeByName.put("MASTERCARD", ECLCardTenderScheme.MASTERCARD);
        cardSchemeByName.put("UNIONPAY", ECLCardTenderScheme.CHINA_UNION_PAY);
        cardSchemeByName.put("PAYPAL", ECLCardTenderScheme.PAYPAL);
        cardSchemeByName.put("INTERAC", ECLCardTenderScheme.INTERAC);

        // Short Names
        cardSchemeByName.put("DC", ECLCardTenderScheme.DINERS);
        // Short names are extra keys for the same schemes, so a full name and its short name give
        // the same result.
        cardSchemeByName.put("DISC", ECLCardTenderScheme.DISCOVER);
        cardSchemeByName.put("EGC", ECLCardTenderScheme.GIFT_CARD);
        cardSchemeByName.put("AMEX", ECLCardTenderScheme.AMEX);
        cardSchemeByName.put("MC", ECLCardTenderScheme.MASTERCARD);
        cardSchemeByName.put("UP", ECLCardTenderScheme.CHINA_UNION_PAY);
        cardSchemeByName.put("PP", ECLCardTenderScheme.PAYPAL);
        cardSchemeByName.put("INT", ECLCardTenderScheme.INTERAC);
    }

    /**
     * Null or empty input returns UNSET, which is different from the UNKNOWN given to unrecognised
     * codes. Input is uppercased first, so "y" and "Y" both map to ADDRESS_AND_ZIP_CODE_MATCH.
     * Multi-character strings such as "YY" never match any case and give UNKNOWN.
     */
    static ECLAvsResponseCode toAvsResponseCode(String avsResponse) {
        if (ECLStringUtil.isNullOrEmpty(avsResponse, true)) {
            return ECLAvsResponseCode.UNSET;
        }

        switch (avsResponse.toUpperCase()) {
            case "A":
                return ECLAvsResponseCode.ADDRESS_MATCH_BUT_ZIP_CODE_NO_MATCH;
            case "B":
                return ECLAvsResponseCode.ADDRESS_MATCH_BUT_ZIP_CODE_IN_WRONG_FORMAT;
            case "C":
                return ECLAvsResponseCode.ADDRESS_AND_ZIP_CODE_IN_WRONG_FORMAT;

            // Several distinct letters collapse into the same full-match result, so the original
            // letter cannot be recovered from it.
            case "D":
            case "F":
            case "M":
            case "Y":
            case "X":
                return ECLAvsResponseCode.ADDRESS_AND_ZIP_CODE_MATCH;

            case "E":
                return ECLAvsResponseCode.AVS_ERROR;

            case "G":
            case "S":
                return ECLAvsResponseCode.AVS_NOT_SUPPORTED;

            // These letters all mean AVS data was unavailable, which is kept separate from
            // AVS_NOT_SUPPORTED.
            case "I":
            case "O":
            case "R":
            case "U":
                return ECLAvsResponseCode.AVS_NOT_AVAILABLE;

            case "N":
                return ECLAvsResponseCode.ADDRESS_AND_ZIP_NOT_MATCH;

            case "P":
            case "W":
            case "Z":
                return ECLAvsResponseCode.ZIP_CODE_MATCH_BUT_ADDRESS_NOT_MATCH;

            default:
                return ECLAvsResponseCode.UNKNOWN;
        }
    }

    /**
     * Passes the string straight to ECLSignatureOption.getSignatureOptionFromString, so handling
     * of null or unknown values is whatever that method does.
     */
    static ECLSignatureOption toSignatureOption(String cvm_signature) {
        return ECLSignatureOption.getSignatureOptionFromString(cvm_signature);
    }

    /**
     * Reads the health-savings flag according to the response subtype. An eligibility response
     * prefers hsa and falls back to ssl_hsa when hsa is empty. Any other subtype leaves the flag
     * null, which ends up as false.
     */
    static ECLBinLookupResult toBinLookupResult(ConvergeResponse vmResponse) {
        String hsa = null;
        if (vmResponse instanceof ConvergeBinLookupResponse) {
            hsa = ((ConvergeBinLookupResponse) vmResponse).hsa;
        } else if (vmResponse instanceof ConvergeCardEligibilityResponse) {
            ConvergeCardEligibilityResponse cardEligibilityResponse = (ConvergeCardEligibilityResponse) vmResponse;
            hsa = cardEligibilityResponse.hsa;
            if (ECLStringUtil.isNullOrEmpty(hsa, true)) {
                hsa = cardEligibilityResponse.ssl_hsa;
            }

        }
        ECLBinLookupResult binLookupResult = new ECLBinLookupResult();
        // Only an exact "Y" sets the card as HSA. "N", "y", null or any other text all give false,
        // because UNKNOWN and NO are both treated as not YES.
        binLookupResult.setHsaCard((yesNoToTriState(hsa) == ECLTriState.YES));

        return binLookupResult;
    }

    /**
     * True only for the three lookup request types listed; every other transaction type, and null,
     * gives false.
     */
    public static boolean isLookupRequestType(ConvergeApiTransactionType transactionType) {
        return transactionType == ConvergeApiTransactionType.BIN_LOOKUP || transactionType == ConvergeApiTransactionType.SERVICEFEE_LOOKUP || transactionType == ConvergeApiTransactionType.CARD_ELIGIBILITY_LOOKUP;
    }

    /**
     * Pads amounts that have a single decimal digit: "12.5" becomes "12.50". "12.50" and "12" are
     * returned unchanged, and null or empty gives null. Only the position of the last dot is
     * checked, so the rest of the string is not validated as a number.
     */
    public static String padTrailingZero(String amount) {

        if (amount == null || amount.isEmpty()) return null;
        if (amount.contains(".")) {

            if (amount.lastIndexOf(".") == amount.length() - 2) {
                return amount + "0";
            }
        }

        return amount;
    }

    /**
     * Parses leniently: null input gives null, and text that BigDecimal rejects, such as "abc",
     * also gives null instead of throwing. "1.2345" keeps its scale of 4.
     */
    public static BigDecimal parseBigDecimal(String number) {
        try {
            return number == null ? null : new BigDecimal(number);
        } catch (NumberFormatException ex) {
            // do nothing
        }
        return null;
    }

    /**
     * Combines the gateway's DCC quote with the currency of the merchant's request.
     * convergeTxRequestData.currencyCode must be non-null, because toString is called on it. The
     * cardholder currency comes from ssl_txn_currency_code when that is present, and from
     * ssl_cardholder_currency otherwise.
     */
    public static ECLDccEligibilityInfo toDccEligibilityInfo(ConvergeResponse response, ConvergeTransactionRequest convergeTxRequestData) {
        String cardholderCurrency = !ECLStringUtil.isNullOrEmpty(response.ssl_txn_currency_code, true) ? response.ssl_txn_currency_code : response.ssl_cardholder_currency;
        // The merchant-side amount is built from ssl_amount in the request's currency, while the
        // cardholder amount and currency are passed along as raw strings.
        ECLDccAmount dccAmount = new ECLDccAmount(
                ECLMoneyUtil.convertStringToMoney(convergeTxRequestData.currencyCode, response.ssl_amount),
                response.ssl_cardholder_amount,
                cardholderCurrency
        );

        // Conversion rate and markup pass through parseBigDecimal, so a missing or malformed value
        // becomes null rather than causing an exception.
        return new ECLDccEligibilityInfo(response.id,
                response.ssl_cardholder_amount, cardholderCurrency, response.ssl_amount, convergeTxRequestData.currencyCode.toString(),
                parseBigDecimal(response.ssl_conversion_rate), parseBigDecimal(response.ssl_markup), response.ssl_dcc_rate_provider, dccAmount);
    }
}
