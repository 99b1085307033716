/*
 * Models an error the Converge gateway reports by pairing one of the numbered gateway codes with
 * the gateway's message text. The nested Codes enum binds each constant to the numeric errorCode
 * value. When the enum class initializes, it builds a static table from number to constant once,
 * so fromCode resolves a received number with one map lookup. A number the table does not hold
 * resolves to Unknown, so fromCode never returns null. toString joins the constant name, its
 * number and the message.
 */
package com.fenterio.commerce;

import java.util.HashMap;
import java.util.Map;

/**
 * An error reported by the Converge gateway in its errorCode, errorName and errorMessage fields.
 */
public class ECLConvergeError extends ECCError {

    /**
     * Gateway error numbers. Each group has its own thousand and numbers its members from 1:
     * 1000 gateway and system, 2000 not permitted, 3000 credentials, 4000 request and fields,
     * 5000 card and account data, 6000 amounts and currency, 7000 declines, 8000 search,
     * 9000 recurring and installment, 10000 batch files, 11000 checks, vouchers and gift cards,
     * 12000 signatures and images. 0 is Unknown.
     */
    public enum Codes {
        /**
         * Fallback for any number that no other constant carries; fromCode returns it in place of
         * null.
         */
        Unknown(0),

        GatewayNotResponding(1001),
        TimeOut(1002),
        AdapterError(1003),
        GatewayError(1004),
        SystemUnavailable(1005),

        NotPermitted(2001),
        HttpNotAllowed(2002),
        KeyedCheckIsNotAllowedForThisTerminal(2003),
        Denied(2004),
        HttpReferrerInvalid(2005),
        EmailIsNotSetupForThisTerminal(2006),
        MasterPassIsNotSetupForThisTerminal(2007),
        SwipeDataIsNotAllowedForThisMarketSegment(2008),
        EmvNotAllowedForThisCardType(2009),
        OctNotEligible(2010),

        InvalidCredentials(3001),
        UserIdMissing(3002),
        CredentialsInvalid(3003),
        MidOrUserIdInvalid(3004),
        PinMissing(3005),
        PinInvalid(3006),
        MidNotSupplied(3007),

        InvalidField(4001),
        FieldTooLarge(4002),
        MissingField(4003),
        MinimumLengthError(4004),
        InvalidRequest(4005),
        InvalidType(4006),
        InvalidTransactionID(4007),
        InvalidToken(4008),
        ReceiptUrlMissing(4009),
        InvalidKeyPointer(4010),
        MissingMACValue(4011),
        InvalidCountryCode(4012),
        InvalidDBAName(4013),
        InvalidBINOverrideValue(4014),
        InvalidMerchantIPAddress(4015),
        InvalidMobileIndicator(4016),
        InvalidPOSEntryModeCardDataCombination(4017),
        ValueForSsl_xidIsRequired(4018),
        ValuesForSsl_3dsecure_valueAndSsl_xidAreRequired(4019),
        MissingTravelInformation(4020),
        InvalidTravelInformation(4021),
        ExceededThe10MinutesWindow(4022),
        TransactionTimeExceeded(4023),

        PanInvalid(5001),
        ExpiryInvalid(5002),
        InvalidCardInformation(5003),
        InvalidTrack2Data(5004),
        InvalidTrackData(5005),
        MissingPinData(5006),
        Cvv2NoData(5007),
        Cvv2Missing(5008),
        InvalidCVV2IndicatorValue(5009),
        InvalidCVV2Value(5010),
        InvalidCardPresentIndicator(5011),
        InvalidCardType(5012),
        CardAlreadyActive(5013),
        AccountTypeInvalid(5014),
        EmailInvalid(5015),

        AmountInvalid(6001),
        InvalidAmount(6002),
        CashBackAmountInvalid(6003),
        RefundExcessive(6004),
        RequestExceedsBalance(6005),
        SurchargeInvalid(6006),
        TaxInvalid(6007),
        InvalidTip(6008),
        InvalidHealthcareAmountCalculation(6009),
        InvalidTotalAmountForHealthcare(6010),
        UnsupportedTransactionCurrency(6011),
        InvalidTransactionCurrency(6012),
        TransactionCurrencyMismatch(6013),
        TransactionCurrencyIsNotAllowedForThisCardType(6014),
        TransactionCurrencyIsNotAllowedForThisTerminal(6015),

        Declined(7001),
        DeclinedInvalidCard(7002),
        ManualTransactionDeclined(7003),
        ServiceFeeTransactionDeclined(7004),
        DeclinedPleaseRetryXXXX(7005),
        DeclinedCVV2(7006),
        DeclinedCallRef(7007),
        DeclinedCallAuthCenter(7008),
        DeclinedSeqErrPlsCall(7009),
        DeclinedServNotAllowed(7010),
        DeclinedRecordNotFound(7011),
        DeclinedNotOnFile(7012),
        DeclinedMustSettleMMDD(7013),
        DeclinedInvalidVoidData(7014),
        DeclinedInvalidTermID(7015),
        DeclinedInvalidTermID1(7016),
        DeclinedInvalidTermID2(7017),
        DeclinedIncorrectPIN(7018),
        DeclinedExpiredCard(7019),
        DeclinedReqExceedsBal(7020),
        DeclinedHelp(7021),
        DeclinedApplTypeError(7022),
        DeclinedAmountError(7023),
        DeclinedPickUpCard(7024),
        DeclinedInvalidRecordNumberInResponse(7025),
        DeclinedInvalidLRCInResponse(7026),
        DeclinedInvalidResponse(7027),
        DeclinedInvalidLRC(7028),
        DeclinedInvalidPacket(7029),
        DeclinedInvalidRegKey(7030),

        InvalidSearchAmount(8001),
        InvalidSearchTransaction(8002),
        InvalidSearchCardType(8003),
        InvalidSearchCardBrand(8004),
        InvalidSearchCriteria(8005),
        InvalidSearchDate(8006),

        InvalidInstallmentID(9001),
        InvalidRecurringID(9002),
        InvalidInstallmentNumber(9003),
        InvalidPaymentDate(9004),
        InvalidBillingCycle(9005),
        EndOfMonthAndNextPaymentDateCombinationMismatch(9006),
        HalfOfMonthAndNextPaymentDateCombinationMismatch(9007),
        InvalidHalfOfMonthValue(9008),
        InvalidEndOfMonthValue(9009),

        InvalidBatchFileExtension(10001),
        InvalidBatchFileFormat(10002),
        InvalidBatchFileName(10003),
        MissingBatchFile(10004),
        InvalidResponseFileName(10005),
        MissingResponseFileName(10006),
        InvalidResponseFileLength(10007),
        InvalidFieldsInTheBatchFile(10008),
        FileAlreadyImported(10009),
        InvalidTransactionTypePresentInBatchFile(10010),
        InvalidBatchImportRequest(10011),

        MICRDataAndImageMismatch(11001),
        InvalidMICRData(11002),
        MissingCheckHolderInformation(11003),
        InvalidCheckNumber(11004),
        InvalidBankRoutingNumber(11005),
        InvalidBankAccountNumber(11006),
        InvalidBankAccountTypeValue(11007),
        InvalidAgreementIndicatorValue(11008),
        InvalidVoucherNumber(11009),
        InvalidEGCTenderType(11010),
        InvalidEGCTransactionType(11011),

        SignatureFormatInvalid(12001),
        SignatureTypeInvalid(12002),
        SignatureAlreadyInSystem(12003),
        SignatureIsNotAllowedForThisMarketSegment(12004),
        SignatureImageExceedsSizeLimitation(12005),
        SignatureNotAllowedForCard(12006),
        InvalidImageData(12007);

        /**
         * Declared before the static block so that it already exists when the block fills it. Enum
         * constants are created before the enum's other static initializers run, so values() is
         * complete at that point.
         */
        private static final Map<Integer, Codes> byCode = new HashMap<>();

        static {
            for (Codes code : values()) {
                // Keyed by the numeric code. If two constants ever shared a number, the later one
                // in declaration order would replace the earlier, so each number must stay unique
                // for fromCode to find every constant.
                byCode.put(code.code, code);
            }
        }

        private final int code;

        Codes(int code) {
            this.code = code;
        }

        /**
         * @return the number the gateway sends in errorCode
         */
        public int getCode() {
            return code;
        }

        /**
         * @return the constant with that number, or Unknown (never null)
         */
        public static Codes fromCode(int code) {
            // For example, 7001 returns Declined, while 7031 or any negative number, which no
            // constant carries, returns Unknown.
            return byCode.getOrDefault(code, Unknown);
        }
    }

    private final Codes code;

    /**
     * The message is the gateway's text, handed to the base error and read back through getMessage
     * in toString.
     */
    public ECLConvergeError(Codes code, String message) {
        super(message);
        this.code = code;
    }

    public Codes getCode() {
        return code;
    }

    @Override
    public String toString() {
        // For code Declined with a base message of "Card declined", this yields "ECLConvergeError:
        // Declined (7001) Card declined".
        return "ECLConvergeError: " + code + " (" + code.getCode() + ") " + getMessage();
    }
}
