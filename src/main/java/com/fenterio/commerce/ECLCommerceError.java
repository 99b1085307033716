/*
 * Represents an SDK failure as one of a fixed set of codes, using the code's constant name as the
 * message, and can wrap the errors that led to it. The public constructor wraps no errors. The
 * static error factories copy the given errors into an unmodifiable list, so getErrors never
 * returns null and the returned list cannot be changed. toString adds the wrapped errors after the
 * base text only when there are any.
 */
package com.fenterio.commerce;

import java.util.Collections;
import java.util.List;

/**
 * An SDK error identified by a code. It may wrap the errors that caused it, for example the
 * gateway's own error.
 */
public class ECLCommerceError extends ECCError {

    public enum Codes {
        ECLTransportCommunicationFailure,
        ECLSystemUnavailable,
        ECLRequestCanceled,
        ECLOperationNotSupported,
        ECLAccountInvalidCredentials,
        ECLAccountInvalidVendorInfo,
        ECLAccountRetrievalInProgress,
        ECLAccountFailedToInitialize,
        ECLMerchantRetrievalNotSent,
        ECLCardReaderCardDataInvalid,
        ECLCardReaderTransactionTypeNotSupported,
        ECLUnsupportedSignatureFormat,
        ECLSignatureTransactionFailed,
        ECLTransactionCanceled,
        ECLTransactionRequestBad,
        ECLTransactionResponseBad,
        ECLTransactionResponseWrongRecipient,
        ECLTransactionFailure,
        ECLTransactionDeclined,
        ECLTransactionInvalidCredentials,
        ECLTransactionInvalidTransactionForAccount,
        ECLTransactionInvalidTransactionRequest,
        ECLTransactionInvalidTerminalConfiguration,
        ECLTransactionInvalidTransactionId,
        ECLTransactionInvalidCardNumber,
        ECLTransactionInvalidExpiry,
        ECLTransactionInvalidCvv2,
        ECLTransactionMissingCvv2,
        ECLTransactionInvalidCardPresentIndicator,
        ECLTransactionRequiresPin,
        ECLTransactionInvalidToken,
        ECLTransactionTokenGenerationFailure,
        ECLTransactionStoreTokenFailure,
        ECLTransactionAmountInvalid,
        ECLTransactionOnlyAllowsTotalAmount,
        ECLTransactionTipAmountInvalid,
        ECLTransactionTipNotAllowedForAccount,
        ECLTransactionUnsupportedCurrency,
        ECLTransactionInvalidHealthcareAmountCalculation,
        ECLTransactionInvalidTotalAmountForHealthcare,
        ECLTransactionOctNotEligible,
        ECLTransactionFieldTooLong,
        ECLTransactionDescriptionLimitExceeded,
        ECLTransactionAvsZipCharLimitExceeded,
        ECLTransactionAvsAddressCharLimitExceeded,
        ECLTransactionMerchantReferenceIdCharLimitExceeded,
        ECLTransactionEmailInvalid,
        ECLTransactionEmailNotConfigured,
        ECLTransactionReceiptNotSent,
        ECLTransactionReceiptValidationUnsupportedOutputType,
        ECLTransactionSignatureServerRejected,
        ECLTransactionSessionKeyRetrievalFailed,
        ECLTransactionSearchRequestBad,
        ECLTransactionSearchFailure,
        ECLTransactionSearchCanceled
    }

    private final Codes code;
    private final List<ECCError> errors;

    public ECLCommerceError(Codes code) {
        // Uses the shared empty list, so an error made this way reports no causes and its toString
        // shows only the base text.
        this(code, Collections.<ECCError>emptyList());
    }

    private ECLCommerceError(Codes code, List<ECCError> errors) {
        // The constant's name, for example ECLTransactionDeclined, becomes the message handed to
        // the base error.
        super(code.name());
        this.code = code;
        this.errors = errors;
    }

    /**
     * @return a new error with the code, wrapping the given errors
     */
    public static ECLCommerceError error(Codes code, List<ECCError> errors) {
        // List.copyOf takes an unmodifiable snapshot, so later changes to the caller's list do not
        // reach this error; it throws NullPointerException if the list or any element is null.
        return new ECLCommerceError(code, List.copyOf(errors));
    }

    /**
     * @return a new error with the code, wrapping the given error
     */
    public static ECLCommerceError error(Codes code, ECCError error) {
        // A null error becomes a one-element list holding null, which the copy in the other
        // overload rejects with NullPointerException.
        return error(code, Collections.singletonList(error));
    }

    public Codes getCode() {
        return code;
    }

    /**
     * @return the wrapped errors, never null
     */
    public List<ECCError> getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        // With one wrapped gateway error, the result is the base text, a space, and the list's
        // bracketed form, such as [ECLConvergeError: ...].
        return errors.isEmpty() ? super.toString() : super.toString() + " " + errors;
    }
}
