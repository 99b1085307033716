/*
 * Each gateway subclass fixes R as its own request type and builds one request per transaction
 * type. The transaction builders declare checked exceptions for missing or invalid credentials and
 * for an unknown terminal configuration, and they can also return null, so a caller has to handle
 * both. The EMV and signature builders take the credentials as a parameter and declare no checked
 * exceptions. After a request is built, applyTransactionFields adds the shared fields to it.
 */
package com.fenterio.commerce;

import java.util.EnumSet;

/**
 * Builds the gateway request for each transaction type. A builder returns null when it cannot
 * build a request for the transaction and tender it is given.
 */
abstract class TransactionRequestFactory<R> {

    /**
     * Unlike the other transaction builders, this one accepts a plain Transaction instead of a
     * specific subtype. It also receives the set of lookup kinds being asked about.
     */
    abstract R buildCardEligibilityRequest(Transaction transaction, Tender tender, EnumSet<ECLCardEligibilityLookupType> lookupTypes, ECLCardEligibilityLookupData cardEligibilityLookupData) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException;

    /**
     * A card lookup involves no tender, only the transaction and the card data to look up.
     */
    abstract R buildCardLookupRequest(CurrencyTransaction transaction, ECLCardLookupData cardLookupData) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException;

    /**
     * Card reader attributes are passed only to the sale, pre-authorization, standalone refund,
     * cash advance and OCT money transfer builders.
     */
    abstract R buildSaleRequest(CurrencyTransaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException;

    abstract R buildPreAuthRequest(CurrencyTransaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException;

    /**
     * A pre-authorization increment receives the tender but no card reader attributes.
     */
    abstract R buildPreAuthIncrementRequest(CurrencyTransaction transaction, Tender tender) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException;

    abstract R buildPreAuthCompletionRequest(PreAuthCompletionTransaction transaction, Tender tender) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException;

    abstract R buildLinkedRefundRequest(LinkedRefundTransaction transaction, Tender tender) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException;

    abstract R buildStandaloneRefundRequest(StandaloneRefundTransaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException;

    abstract R buildVoidRequest(VoidTransaction transaction, Tender tender) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException;

    /**
     * Tip adjustment is the only transaction builder that gets no tender. The transaction carries
     * all the request needs.
     */
    abstract R buildTipAdjustRequest(TipAdjustTransaction transaction) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException;

    abstract R buildBalanceInquiryRequest(BalanceInquiryTransaction transaction, Tender tender) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException;

    abstract R buildCashAdvanceRequest(CashAdvanceTransaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException;

    abstract R buildOctFundingRequest(OctFundingTransaction transaction, Tender tender) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException;

    abstract R buildOctMoneyTransferRequest(OctMoneyTransferTransaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException;

    /**
     * The reversal of an approved chip transaction the card declined.
     */
    abstract R buildEmvOutcomeRequest(MerchantCredentials credentials, ECLEmvCardTransactionOutcome originalOutcome);

    /**
     * The chip's final results of an approved chip transaction the card accepted.
     */
    abstract R buildNonNullEmvOutcomeRequest(MerchantCredentials credentials, ECLEmvCardTransactionOutcome outcome);

    /**
     * The chip's final results of a chip transaction, with the cardholder's signature.
     */
    abstract R buildEmvOutcomeWithSignatureRequest(MerchantCredentials credentials, ECLSignatureData signatureData, ECLEmvCardTransactionOutcome outcome);

    /**
     * Like the EMV builders above, this one uses credentials it is given and declares no checked
     * exceptions.
     */
    abstract R buildSignatureRequest(MerchantCredentials credentials, ECLSignatureData signatureData, ECLTransactionOutcome outcome);

    /**
     * Copies the transaction's references, note and card-tender extras onto a built request.
     */
    abstract void applyTransactionFields(R request, Transaction transaction, Tender tender);
}
