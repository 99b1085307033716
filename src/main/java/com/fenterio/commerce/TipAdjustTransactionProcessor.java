/*
 * Card and cash transaction processor that reports which tenders, card types and entry types each
 * transaction type accepts. For a tip adjust, it first searches for the original transaction and
 * continues only if that result is an approved sale or pre-auth. requestMissingInformation wraps
 * the transaction and tender in requirement proxies and adjusts their skip flags. It asks the
 * listener for input only if something is still required. Its factory methods build the host
 * request task, the request and the transport receiver that the base processor uses.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TipAdjustTransactionProcessor extends AbstractTransactionProcessor<ConvergeRequestBuilder> {
    private static final Logger logger = LoggerFactory.getLogger(TipAdjustTransactionProcessor.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, TipAdjustTransactionProcessor.class.getName());

    /**
     * Handles the result of the original-transaction search started by startTipAdjustLookup and
     * either fails the tip adjust or resumes it.
     */
    private static class TipAdjustSearchListener extends TransactionSearchListener {

        TipAdjustSearchListener(AccountBase account, TipAdjustTransaction transaction, TipAdjustTransactionProcessor transactionProcessor, ECLTransactionProcessingListener transactionProcessingListener, Tender tender) {
            super(account, transaction, transactionProcessor, transactionProcessingListener, tender);
        }

        @Override
        public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface searchCriteria, String tokenizedPreviousResults, List<ECLTransactionSearchResult> searchResults) {

            // No match fails the tip adjust with a bad-request error, and the method returns
            // without resuming the transaction.
            if (searchResults == null || searchResults.size() == 0) {
                ECCError error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad);
                listener.transactionDidFail(transaction, tender, Collections.singletonList(error));
                return;
            }

            // Only the first result is examined, even when the search returns several.
            ECLTransactionSearchResult transactionToAdjust = searchResults.get(0);
            // The original must be a sale or pre-auth type and must be approved. A declined sale
            // or any other type fails with the transaction-type-not-supported error.
            if (!ECLTransactionType.isSaleOrPreAuth(transactionToAdjust.getType()) || ECLTransactionAuthorizationResult.APPROVED != transactionToAdjust.getAuthorizationResult()) {

                ECCError error = new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderTransactionTypeNotSupported);
                listener.transactionDidFail(transaction, tender, Collections.singletonList(error));
                return;
            }

            // Progress is reported before the transaction resumes, so the listener sees the query
            // complete before any later steps.
            listener.transactionProgress(ECLTransactionProgress.TRANSACTION_QUERY_COMPLETE, transaction, null);

            // continueTransaction runs on a new thread, not on the thread delivering this search
            // callback, and this method returns right after starting it.
            Thread continueTipAdjustTransactionThread = new Thread(()-> transactionProcessor.continueTransaction(account, transaction, tender, listener));
            continueTipAdjustTransactionThread.start();
        }
    }

    TipAdjustTransactionProcessor(Account accountParam, ECLDispatcher queueParam,
            Transport transportParam, Devices<ECLCardReaderInterface> cardReaders, StoreAndForward storeAndForwardParam, ConvergeRequestBuilder requestFactoryParam,
            TransactionCapabilities tenderTransactionFactory) {
        // Passes null as the second base-class argument and keeps the account only through a weak
        // reference.
        super(queueParam, null, cardReaders, new WeakReference<>(accountParam), transportParam, storeAndForwardParam, requestFactoryParam, tenderTransactionFactory, commerceLogger);

        // Registers this processor as the capabilities object's transaction handler, so a null
        // capabilities argument throws a NullPointerException here.
        tenderTransactionFactory.setTransactionHandler(new TransactionProcessorHandler(this));
    }

    public TipAdjustTransactionProcessor (Account accountParam, ECLDispatcher queueParam,
            Transport transportParam, Devices<ECLCardReaderInterface> cardReaders, StoreAndForward storeAndForwardParam, ConvergeRequestBuilder requestFactoryParam) {
        // Uses defaultCapabilities, built from the tender and transaction sets below.
        this(accountParam, queueParam, transportParam, cardReaders, storeAndForwardParam, requestFactoryParam, defaultCapabilities());
    }

    static EnumSet<ECLTenderType> defaultTenders() {
        // Each call builds a new mutable EnumSet, so changing one returned set leaves the defaults
        // unchanged.
        return EnumSet.of(ECLTenderType.CARD, ECLTenderType.CASH);
    }

    static EnumSet<ECLTransactionType> defaultTransactions() {
        return EnumSet.of(ECLTransactionType.SALE, ECLTransactionType.STANDALONE_REFUND,
            ECLTransactionType.LINKED_REFUND, ECLTransactionType.VOID, ECLTransactionType.PRE_AUTH,
            ECLTransactionType.PRE_AUTH_INCREMENT, ECLTransactionType.PRE_AUTH_COMPLETE,
            ECLTransactionType.PRE_AUTH_DELETE, ECLTransactionType.OCT_FUNDING,
            ECLTransactionType.TIP_ADJUST, ECLTransactionType.BALANCE_INQUIRY, ECLTransactionType.CASH_ADVANCE);

    }
    /**
     * Builds the capabilities passed by the public constructor from defaultTenders and
     * defaultTransactions.
     */
    private static TransactionCapabilities defaultCapabilities() {
        EnumSet<ECLTenderType> supportedTenders = defaultTenders();
        EnumSet<ECLTransactionType> supportedTransactions = defaultTransactions();
        return new TransactionCapabilities(supportedTenders, supportedTransactions);
    }

    @Override
    public EnumSet<ECLTenderType> getSupportedTendersForTransaction(ECLTransactionType transaction) {
        // SALE and STANDALONE_REFUND accept card or cash, and the listed types accept card only.
        // Any other type gets an empty set, meaning no tender. For example, TIP_ADJUST yields
        // {CARD}.
        switch (transaction) {
            case SALE:
            case STANDALONE_REFUND:
                return EnumSet.of(ECLTenderType.CARD, ECLTenderType.CASH);

            case LINKED_REFUND:
            case VOID:
            case PRE_AUTH:
            case PRE_AUTH_INCREMENT:
            case PRE_AUTH_COMPLETE:
            case PRE_AUTH_DELETE:
            case MONEY_TRANSFER_OCT:
            case OCT_FUNDING:
            case TIP_ADJUST:
            case BALANCE_INQUIRY:
            case CASH_ADVANCE:
                return EnumSet.of(ECLTenderType.CARD);

            default:
                return EnumSet.noneOf(ECLTenderType.class);
        }

    }

    @Override
    public EnumSet<ECLCardType> getSupportedCardTypesForCardTransaction(ECLTransactionType transactionType) {
        // TIP_ADJUST is not listed and falls to the default, so it yields no card types. SALE is
        // the only case that allows EBT cash benefit.
        switch (transactionType) {
            case SALE:
                return EnumSet.of(ECLCardType.CREDIT, ECLCardType.DEBIT, ECLCardType.EBT_CASH_BENEFIT, ECLCardType.EBT_FOOD_STAMP);

            case STANDALONE_REFUND:
            case VOID:
            case PRE_AUTH:
            case PRE_AUTH_INCREMENT:
            case PRE_AUTH_COMPLETE:
            case PRE_AUTH_DELETE:
            case CASH_ADVANCE:
                return EnumSet.of(ECLCardType.CREDIT);

            case LINKED_REFUND:
                return EnumSet.of(ECLCardType.CREDIT, ECLCardType.DEBIT, ECLCardType.EBT_FOOD_STAMP);

            case MONEY_TRANSFER_OCT:
                return EnumSet.of(ECLCardType.CREDIT, ECLCardType.DEBIT);

            case OCT_FUNDING:
                return EnumSet.of(ECLCardType.DEBIT);

            case BALANCE_INQUIRY:
                return EnumSet.of(ECLCardType.DEBIT, ECLCardType.EBT_CASH_BENEFIT, ECLCardType.EBT_FOOD_STAMP);

            default:
                return EnumSet.noneOf(ECLCardType.class);
        }
    }

    @Override
    public EnumSet<ECLCardEntryType> getSupportedCardEntryTypesForCardTransaction(ECLTransactionType transactionType) {
        // Only SALE and PRE_AUTH accept MOBILE and TOKEN entry. Unlisted types such as VOID,
        // TIP_ADJUST and PRE_AUTH_COMPLETE get an empty set.
        switch (transactionType) {
            case SALE:
            case PRE_AUTH:
                return EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.MSD_PROXIMITY, ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.EMV_PROXIMITY, ECLCardEntryType.MANUALLY_ENTERED, ECLCardEntryType.MOBILE, ECLCardEntryType.TOKEN);

            case STANDALONE_REFUND:
            case LINKED_REFUND:
                return EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.MSD_PROXIMITY, ECLCardEntryType.EMV_PROXIMITY, ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.MANUALLY_ENTERED);

            case MONEY_TRANSFER_OCT:
                return EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.EMV_PROXIMITY, ECLCardEntryType.MANUALLY_ENTERED);

            case BALANCE_INQUIRY:
                return EnumSet.of(ECLCardEntryType.SWIPE);

            case CASH_ADVANCE:
                return EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.EMV_PROXIMITY);

            default:
                return EnumSet.noneOf(ECLCardEntryType.class);
        }
    }

    /**
     * Returns true only when a TIP_ADJUST transaction has an original transaction identifier that
     * passes the ECLStringUtil check. In that case the outcome arrives later through
     * TipAdjustSearchListener. A false return means no search was started.
     */
    protected boolean startTipAdjustLookup(
            AccountBase accountBase,
            Transaction transaction,
            Tender tender,
            ECLTransactionProcessingListener listener) {

        if (transaction.getType() == ECLTransactionType.TIP_ADJUST) {
            TipAdjustTransaction tipAdjustTransaction = (TipAdjustTransaction) transaction;
            if (tipAdjustTransaction != null) {
                String originalTransactionIdentifier = tipAdjustTransaction.getOriginalTransactionIdentifier();

                if (!ECLStringUtil.isNullOrEmpty(originalTransactionIdentifier, true)) {
                    TipAdjustSearchListener lookup = new TipAdjustSearchListener(accountBase, tipAdjustTransaction, this, listener, tender);
                    // The search result comes back asynchronously through
                    // transactionSearchDidSucceed, which resumes or fails this transaction.
                    lookup.searchTransaction(accountBase, originalTransactionIdentifier);
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean requestMissingInformation(Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        // Fast path: when no requirement flag is set on the raw transaction or tender, no proxies
        // are built and nothing is requested.
        if (!transaction.isTaxRequired() && !transaction.isDiscountRequired() && !transaction.isGratuityRequired() &&
                !tender.isEmvApplicationSelectionRequired() && !tender.isTransactionPaymentTypeSelectionRequired() &&
                !tender.isTransactionAccountTypeSelectionRequired() && tender.getRequiresVoiceReferral() != ECLVoiceReferralRequirement.REQUIRED
                && !tender.requiresSpecifyingCardPresence() && !transaction.requiresSpecifyingIsPartialApprovalAllowed()  &&
                !tender.requiresCardReaderConfigurationSessionKeys() && !tender.requiresAvs() && !tender.requiresCardReaderKeystoreInfoUpdate())
        {
            return  false;
        }

        TenderRequirements tenderRequirementsProxy = new TenderRequirements(tender);

        TransactionRequirements transactionRequirementsProxy = new TransactionRequirements(transaction);

        // Voice referral is skipped for any non-tokenized card and for a credit-card linked
        // refund. A tokenized credit card on a SALE keeps it.
        if (!tender.isTokenizedCard()
                || (transaction.getType() == ECLTransactionType.LINKED_REFUND && tender.isCreditCard())) {
            tenderRequirementsProxy.setSkipVoiceReferral(true);
        }

        // second argument is 'out' only.
        applyCurrencyRequirements(transaction, transactionRequirementsProxy);

        // Completing or deleting a pre-auth does not ask for card presence.
        if (transaction.getType() == ECLTransactionType.PRE_AUTH_COMPLETE
                || transaction.getType() == ECLTransactionType.PRE_AUTH_DELETE) {
            tenderRequirementsProxy.setSkipCardPresence(true);
        }

        // This block runs after the voice-referral step and overrides it, so an EBT tender keeps
        // voice referral even when not tokenized. Tax and gratuity are skipped and discount is
        // not.
        if (tender.isEbtCashBenefit() || tender.isEbtFoodStamp()) {
            tenderRequirementsProxy.setSkipVoiceReferral(false);
            transactionRequirementsProxy.setSkipDiscount(false);

            transactionRequirementsProxy.setSkipTax(true);
            transactionRequirementsProxy.setSkipGratuity(true);
        }

        // Most checks read the adjusted proxies. Partial approval, AVS and keystore update are
        // read straight from the transaction and tender, so no skip flag set above affects them.
        if (transactionRequirementsProxy.isTaxRequired() || transactionRequirementsProxy.isDiscountRequired() || transactionRequirementsProxy.isGratuityRequired() ||
                tenderRequirementsProxy.isEmvApplicationSelectionRequired() || tenderRequirementsProxy.isTransactionPaymentTypeSelectionRequired() ||
                tenderRequirementsProxy.isTransactionAccountTypeSelectionRequired() || tenderRequirementsProxy.getRequiresVoiceReferral() == ECLVoiceReferralRequirement.REQUIRED ||
                tenderRequirementsProxy.requiresSpecifyingCardPresence() || transaction.requiresSpecifyingIsPartialApprovalAllowed() ||
                tenderRequirementsProxy.requiresCardReaderConfigurationSessionKeys() || tender.requiresAvs() || tender.requiresCardReaderKeystoreInfoUpdate()) {

            // The listener receives the proxies, not the original objects, so it sees the adjusted
            // skip flags.
            listener.shouldProvideInformation(transaction, tender, transactionRequirementsProxy, tenderRequirementsProxy);
            return true;
        }
        return false;
    }

    protected HostRequestTask createTransactionTask(
            Transaction transaction,
            HostTransactionRequest request,
            HostResponseListener taskListener) {

        // The transaction argument is not used, so every transaction type gets a
        // CardEligibilityHandler.
        return new CardEligibilityHandler(request, taskListener);
    }


    protected HostRequestTask createRequestTask(
            HostTransactionRequest request,
            HostResponseListener taskListener) {
        return new LookupHandler<>(request, taskListener);
    }

    protected HostTransactionRequest createConvergeRequest(
            HostTransactionRequest request,
            Transaction transaction,
            Tender tender,
            ECLCardReaderAttributes cardReaderAttributes) {
        // The request is cast to ConvergeTransactionRequest, so any other HostTransactionRequest
        // subtype throws a ClassCastException here.
        return ECLConvergeExtension.Instance.getConvergeFactory()
                .createConvergeTransactionRequest(
                        (ConvergeTransactionRequest) request,
                        transaction,
                        tender,
                        cardReaderAttributes);
    }

    protected ECCTransportReceiver createTransportReceiver(
            ECLTransactionProcessingListener listener,
            HostTransactionRequest request,
            ECLTransactionInterface transaction, ECLTenderInterface tender, ECLCardReaderAttributes readerAttributes) {

        // Card tenders get a ConvergeTransportListener that also carries the reader attributes.
        // Every other tender, cash included, gets a CashTransactionProcessor without them. Both
        // receive the request's currency code and the dispatcher.
        return tender.isCard() ?
                new ConvergeTransportListener(this, listener,
                        transaction, tender, readerAttributes,
                        request.getCurrencyCode(), dispatcher) :
                new CashTransactionProcessor(this, listener,
                        transaction, tender, request.getCurrencyCode(), dispatcher);
    }

    @Override
    protected ECLCommerceError checkForErrorsInTransaction(ECLTransactionInterface transaction, ECLTenderInterface tenderInterface) {
        // Base-class checks run first, and their error is returned unchanged. A null return means
        // every check passed.
        ECLCommerceError error = super.checkForErrorsInTransaction(transaction, tenderInterface);
        if (error != null)
            return error;

        if (transaction instanceof ECLPreAuthTransactionInterface) {
            if (transaction.getType() == ECLTransactionType.PRE_AUTH_COMPLETE) {
                ECLPreAuthTransactionInterface preAuthComplete = (ECLPreAuthTransactionInterface) transaction;

                // A pre-auth completion with any tax entry is rejected, because it may carry only
                // a total amount.
                if (!preAuthComplete.getTaxes().isEmpty()) {
                    commerceLogger.info("PRE_AUTH_COMPLETE only allows total amount.  Tax amount is not allowed.");
                    return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionOnlyAllowsTotalAmount);
                }
            }
        }

        if (ECLTransactionType.isPreAuthBased(transaction.getType())) {
            ECLMoney gratuityAmount = null;

            // The currency interface is tested first, so a transaction implementing both
            // interfaces is judged by its total gratuity.
            if (transaction instanceof ECLCurrencyTransactionInterface) {
                gratuityAmount = ((ECLCurrencyTransactionInterface) transaction).getTotalGratuity();
            } else if (transaction instanceof ECLPreAuthTransactionInterface) {
                gratuityAmount = ((ECLPreAuthTransactionInterface) transaction).getGratuityAmount();
            }
            // A null or zero gratuity passes; a gratuity of 1 returns the tip-amount-invalid
            // error.
            if (gratuityAmount != null && gratuityAmount.getAmount() > 0) {
                commerceLogger.info("PRE_AUTH based transactions do not allow gratuity amount.");
                return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionTipAmountInvalid);
            }
        }
        return null;
    }

    /**
     * Marks gratuity as skipped when the transaction has already requested one. Non-currency
     * transactions leave the proxy unchanged.
     */
    protected void applyCurrencyRequirements(Transaction transaction, TransactionRequirements transactionRequirementsProxy) {
        if (transaction instanceof CurrencyTransaction) {
            CurrencyTransaction currencyTransaction = (CurrencyTransaction)transaction;

            if (currencyTransaction.isGratuityRequested())
                transactionRequirementsProxy.setSkipGratuity(true);
        }
    }
}
