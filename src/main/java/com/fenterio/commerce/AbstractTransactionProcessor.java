/*
 * Carries the gateway-independent steps of processing a transaction, a card lookup or a signature,
 * and leaves the gateway-specific parts to abstract hooks. processTransaction hands the call to
 * the capabilities object. startTransaction validates the transaction, may read a card from the
 * selected reader, and may pause for missing information or a tip-adjust lookup.
 * prvContinueTransaction then builds the request through the factory, lets the subclass replace
 * it, and issues it on the transport with a receiver from createTransportReceiver. Request
 * building goes through build for transactions and lookups, which reports a null result,
 * credential or configuration exceptions, or a failed cast as one error. Transport communication
 * failures can be turned into stored outcomes by store-and-forward.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.EnumSet;
import java.util.function.Consumer;

/**
 * Base of the transaction processors. A transaction is checked, completed with what the app still
 * has to supply, built into a gateway request by the request factory and sent on the transport;
 * the receiver the subclass creates reports the result to the listener.
 */
abstract class AbstractTransactionProcessor<F extends TransactionRequestFactory<HostTransactionRequest>> implements TransactionProcessor {

    /**
     * Lets build accept any builder call, including ones that throw the three checked build
     * exceptions, which a plain Supplier could not.
     */
    private interface RequestBuild {
        HostTransactionRequest build() throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException;
    }

    protected final Devices<ECLCardReaderInterface> cardReaders;
    /**
     * Held weakly. Once the account has been collected, startTransaction fails the transaction
     * with ECLTransactionRequestBad.
     */
    protected final WeakReference<Account> account;
    /**
     * Despite its name, this holds the Transport on which every request and lookup task is issued.
     */
    protected final Transport dispatcher;
    /**
     * Asked whether a replay is running, offered communication failures to store, and told when
     * the gateway responds.
     */
    protected final StoreAndForward storeAndForward;
    protected final F requestFactory;
    protected final TransactionCapabilities capabilities;
    private final CommerceLogger commerceLogger;

    AbstractTransactionProcessor(ECLDispatcher callbackQueue, Object unused, Devices<ECLCardReaderInterface> cardReaders,
            WeakReference<Account> account, Transport transport, StoreAndForward storeAndForward, F requestFactory,
            TransactionCapabilities capabilities, CommerceLogger commerceLogger) {
        this.cardReaders = cardReaders;
        this.account = account;
        this.dispatcher = transport;
        this.storeAndForward = storeAndForward;
        this.requestFactory = requestFactory;
        this.capabilities = capabilities;
        this.commerceLogger = commerceLogger;
    }

    /**
     * Returns true when the listener has been asked for more information; that ends
     * startTransaction for now.
     */
    protected abstract boolean requestMissingInformation(Transaction transaction, Tender tender, ECLTransactionProcessingListener listener);

    /**
     * Returns true when a lookup has started that will call continueTransaction itself. False
     * makes startTransaction continue at once.
     */
    protected abstract boolean startTipAdjustLookup(AccountBase account, Transaction transaction, Tender tender, ECLTransactionProcessingListener listener);

    protected abstract HostRequestTask createTransactionTask(Transaction transaction, HostTransactionRequest request, HostResponseListener taskListener);

    protected abstract HostRequestTask createRequestTask(HostTransactionRequest request, HostResponseListener taskListener);

    /**
     * May return null, in which case the request from the factory is sent unchanged.
     */
    protected abstract HostTransactionRequest createConvergeRequest(HostTransactionRequest request, Transaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes);

    protected abstract ECCTransportReceiver createTransportReceiver(ECLTransactionProcessingListener listener, HostTransactionRequest request,
            ECLTransactionInterface transaction, ECLTenderInterface tender, ECLCardReaderAttributes readerAttributes);

    @Override
    public void processTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener) {
        capabilities.dispatchTransaction(transaction, tender, listener);
    }

    @Override
    public EnumSet<ECLTenderType> getSupportedTenders() {
        return capabilities.getSupportedTenders();
    }

    @Override
    public EnumSet<ECLTransactionType> getSupportedTransactions() {
        return capabilities.getSupportedTransactions();
    }

    /**
     * Runs on the handler's worker thread. Stops when the app is asked for more information or a
     * tip-adjust lookup takes over; the lookup resumes through continueTransaction.
     */
    void startTransaction(ECLTransactionInterface transactionInterface, ECLTenderInterface tenderInterface, ECLTransactionProcessingListener listener) {
        // Validation runs first, so failures reach the listener before any card is read or request
        // built.
        ECLCommerceError error = checkForErrorsInTransaction(transactionInterface, tenderInterface);
        if (error != null) {
            transactionFailed(listener, transactionInterface, tenderInterface, error);
            return;
        }
        // These casts hold because checkForErrorsInTransaction has refused every other type.
        Transaction transaction = (Transaction) transactionInterface;
        Tender tender = (Tender) tenderInterface;
        // The card is read before requestMissingInformation, so any read card data is already on
        // the tender when the subclass decides what is still missing.
        readCard(transaction, tender);
        if (requestMissingInformation(transaction, tender, listener)) {
            return;
        }
        AccountBase accountBase = (AccountBase) account.get();
        if (accountBase == null) {
            transactionFailed(listener, transaction, tender, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
            return;
        }
        if (!startTipAdjustLookup(accountBase, transaction, tender, listener)) {
            continueTransaction(accountBase, transaction, tender, listener);
        }
    }

    /**
     * Continues a checked transaction, after the tip-adjust lookup when there is one.
     */
    void continueTransaction(AccountBase accountBase, Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        prvContinueTransaction(transaction, tender, listener);
    }

    /**
     * Builds and sends the request; also the re-entry after the app's DCC decision.
     */
    void prvContinueTransaction(Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        // The attributes are read once and used for the build, for the Converge request and for
        // the receiver.
        ECLCardReaderAttributes attributes = selectedCardReaderAttributes();
        HostTransactionRequest request = build(() -> buildRequest(transaction, tender, attributes),
                error -> transactionFailed(listener, transaction, tender, error));
        // Null means build has already reported the error to the listener.
        if (request == null) {
            return;
        }
        // Transaction fields are applied before createConvergeRequest, so a replacement request is
        // built from the completed one.
        requestFactory.applyTransactionFields(request, transaction, tender);
        HostTransactionRequest convergeRequest = createConvergeRequest(request, transaction, tender, attributes);
        if (convergeRequest != null) {
            request = convergeRequest;
        }
        // During a store-and-forward replay, Converge requests are marked as offline transactions.
        if (storeAndForward.isReplay() && request instanceof ConvergeTransactionRequest) {
            ((ConvergeTransactionRequest) request).setWasOfflineTransaction(true);
        }
        ECLCardReaderInterface reader = selectedCardReader();
        // With a selected reader and EMV data on the tender, an EmvCompletionListener sits between
        // the receiver and the app's listener; otherwise the receiver reports straight to the
        // app's listener. Failures before the request is issued always go straight to the app's
        // listener.
        ECLTransactionProcessingListener receiverListener = reader != null && tender.hasEmvData() ? new EmvCompletionListener(this, listener, reader) : listener;
        ECCTransportReceiver receiver = createTransportReceiver(receiverListener, request, transaction, tender, attributes);
        // A request the transport refuses is reported as ECLTransactionRequestBad.
        if (!dispatcher.issueRequest(request, receiver)) {
            transactionFailed(listener, transaction, tender, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
        }
    }

    @Override
    public void lookupCardEligibility(ECLTransactionInterface transaction, ECLTenderInterface tender,
            EnumSet<ECLCardEligibilityLookupType> lookupTypes, ECLCardEligibilityLookupData lookupData,
            HostResponseListener listener) {
        // The casts run inside the lambda, so a transaction or tender from outside this package
        // throws ClassCastException there. build reports that to onLookupFailed as
        // ECLTransactionRequestBad.
        HostTransactionRequest request = build(() -> requestFactory.buildCardEligibilityRequest((Transaction) transaction, (Tender) tender, lookupTypes, lookupData),
                listener::onLookupFailed);
        if (request != null) {
            // Unlike createRequestTask in lookupCard, createTransactionTask also receives the
            // transaction.
            createTransactionTask((Transaction) transaction, request, listener).issue(dispatcher);
        }
    }

    @Override
    public void lookupCard(ECLTransactionInterface transaction, ECLCardLookupData lookupData, HostResponseListener listener) {
        // A transaction that is not a CurrencyTransaction fails the cast and is reported as
        // ECLTransactionRequestBad.
        HostTransactionRequest request = build(() -> requestFactory.buildCardLookupRequest((CurrencyTransaction) transaction, lookupData),
                listener::onLookupFailed);
        if (request != null) {
            createRequestTask(request, listener).issue(dispatcher);
        }
    }

    /**
     * Sends the signature on a receiver of the transaction, which reports the outcome again. A chip
     * outcome's signature goes with the EMV update.
     */
    @Override
    public void sendSignature(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome,
            ECLSignatureData signature, ECLTransactionProcessingListener listener) {
        HostTransactionRequest request = outcome instanceof ECLEmvCardTransactionOutcome
                ? requestFactory.buildEmvOutcomeWithSignatureRequest(null, signature, (ECLEmvCardTransactionOutcome) outcome)
                : requestFactory.buildSignatureRequest(null, signature, outcome);
        // A SignatureRequest is not issued on the transport; the receiver is cast to
        // ConvergeTransportListener and sends it itself.
        if (request instanceof SignatureRequest) {
            ((ConvergeTransportListener) createTransportReceiver(listener, request, transaction, tender, selectedCardReaderAttributes()))
                    .sendSignatureRequest((SignatureRequest) request);
        } else if (request == null
                || !dispatcher.issueRequest(request, createTransportReceiver(listener, request, transaction, tender, selectedCardReaderAttributes()))) {
            // When the request is null or the transport refuses it, the transaction is not failed.
            // The outcome carries a signature error and is reported as completed.
            outcome.setSignatureError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
            listener.transactionDidComplete(transaction, tender, outcome);
        }
    }

    /**
     * A transport communication failure is offered to store-and-forward; the outcome it returns
     * completes the transaction. Null means the error fails it.
     */
    ECLTransactionOutcome createOutcomeForError(ECCError error, ECLTransactionInterface transaction, ECLTenderInterface tender, ECLCardReaderAttributes readerAttributes) {
        // Every condition must hold. For example, an ECLTransportCommunicationFailure on a
        // Transaction and Tender goes to storeTransaction, but the same error on an interface
        // implementation from outside this package returns null.
        if (AccountBase.hasCode(error, ECLCommerceError.Codes.ECLTransportCommunicationFailure)
                && transaction instanceof Transaction && tender instanceof Tender) {
            return storeAndForward.storeTransaction((Transaction) transaction, (Tender) tender, error);
        }
        return null;
    }

    void responseReceived() {
        // Tells store-and-forward that the gateway has answered.
        storeAndForward.gatewayResponded();
    }

    /**
     * Rejects a missing or foreign transaction or tender, and a tender the transaction type does
     * not take.
     */
    protected ECLCommerceError checkForErrorsInTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender) {
        // Checked first, so the type lookups below and the casts in startTransaction only ever see
        // this package's own classes.
        if (!(transaction instanceof Transaction) || !(tender instanceof Tender)) {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad);
        }
        // A tender type missing from the set for this transaction type is logged and refused as an
        // invalid transaction request, not as a bad request.
        if (!getSupportedTendersForTransaction(transaction.getType()).contains(tender.getType())) {
            commerceLogger.info("Tender " + tender.getType() + " is not supported for " + transaction.getType());
            return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidTransactionRequest);
        }
        return null;
    }

    private ECLCardReaderAttributes selectedCardReaderAttributes() {
        ECLCardReaderInterface reader = selectedCardReader();
        return reader != null ? reader.getCardReaderAttributes() : null;
    }

    private ECLCardReaderInterface selectedCardReader() {
        return cardReaders != null ? cardReaders.getSelectedDevice() : null;
    }

    /**
     * A card tender without a token, keyed data or card data takes the card the selected reader
     * reads, when the transaction requires a reader and its type takes a card entry.
     */
    private void readCard(Transaction transaction, Tender tender) {
        ECLCardReaderInterface reader = selectedCardReader();
        // Skipped with no selected reader, for a non-card tender, for a transaction that does not
        // require a reader by default, or for a type that takes no card entry.
        if (reader == null || !(tender instanceof CardTender) || !transaction.requireCardReaderByDefault()
                || getSupportedCardEntryTypesForCardTransaction(transaction.getType()).isEmpty()) {
            return;
        }
        CardTender cardTender = (CardTender) tender;
        // Card data already present on the tender, including a token, takes precedence over
        // reading the card.
        if (cardTender.isTokenizedCard() || cardTender.hasManualKeyedCardData() || cardTender.hasMagStripeData() || cardTender.hasEmvData()) {
            return;
        }
        ECLCardData cardData = reader.readCard(transaction);
        // The EMV reader flag is set even when readCard returns neither kind of data; in that case
        // the tender gets no card data.
        cardTender.setEmvCardReader(reader.getCardReaderAttributes().isEmvCardReader());
        if (cardData instanceof ECLEmvCardData) {
            cardTender.setEmvCardData((ECLEmvCardData) cardData);
        } else if (cardData instanceof ECLMagStripeCardData) {
            cardTender.setMagStripeCardData((ECLMagStripeCardData) cardData);
        }
    }

    /**
     * Returns the built request, or null after reporting why none was built.
     */
    private HostTransactionRequest build(RequestBuild requestBuild, Consumer<ECCError> onError) {
        ECLCommerceError.Codes code;
        try {
            HostTransactionRequest request = requestBuild.build();
            // A null from the builder counts as a bad request, the same as a transaction type
            // buildRequest does not handle.
            if (request != null) {
                return request;
            }
            code = ECLCommerceError.Codes.ECLTransactionRequestBad;
        } catch (MissingCredentialsException | InvalidCredentialsException e) {
            code = ECLCommerceError.Codes.ECLTransactionInvalidCredentials;
        } catch (TerminalConfigurationException e) {
            code = ECLCommerceError.Codes.ECLTransactionInvalidTerminalConfiguration;
        } catch (ClassCastException e) {
            code = ECLCommerceError.Codes.ECLTransactionRequestBad;
        }
        commerceLogger.warn("No request built: " + code);
        onError.accept(new ECLCommerceError(code));
        return null;
    }

    private HostTransactionRequest buildRequest(Transaction transaction, Tender tender, ECLCardReaderAttributes attributes)
            throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException {
        // Each type casts to its own transaction class, and a mismatch ends in build as
        // ECLTransactionRequestBad. Only SALE, PRE_AUTH, STANDALONE_REFUND, CASH_ADVANCE and
        // MONEY_TRANSFER_OCT pass the reader attributes, and TIP_ADJUST does not pass the tender.
        switch (transaction.getType()) {
            case SALE:
                return requestFactory.buildSaleRequest((CurrencyTransaction) transaction, tender, attributes);
            case PRE_AUTH:
                return requestFactory.buildPreAuthRequest((CurrencyTransaction) transaction, tender, attributes);
            case PRE_AUTH_INCREMENT:
                return requestFactory.buildPreAuthIncrementRequest((CurrencyTransaction) transaction, tender);
            // Completing and deleting a pre-auth share one builder, which receives the same
            // transaction class for both.
            case PRE_AUTH_COMPLETE:
            case PRE_AUTH_DELETE:
                return requestFactory.buildPreAuthCompletionRequest((PreAuthCompletionTransaction) transaction, tender);
            case LINKED_REFUND:
                return requestFactory.buildLinkedRefundRequest((LinkedRefundTransaction) transaction, tender);
            case STANDALONE_REFUND:
                return requestFactory.buildStandaloneRefundRequest((StandaloneRefundTransaction) transaction, tender, attributes);
            case VOID:
                return requestFactory.buildVoidRequest((VoidTransaction) transaction, tender);
            case TIP_ADJUST:
                return requestFactory.buildTipAdjustRequest((TipAdjustTransaction) transaction);
            case BALANCE_INQUIRY:
                return requestFactory.buildBalanceInquiryRequest((BalanceInquiryTransaction) transaction, tender);
            case CASH_ADVANCE:
                return requestFactory.buildCashAdvanceRequest((CashAdvanceTransaction) transaction, tender, attributes);
            case OCT_FUNDING:
                return requestFactory.buildOctFundingRequest((OctFundingTransaction) transaction, tender);
            case MONEY_TRANSFER_OCT:
                return requestFactory.buildOctMoneyTransferRequest((OctMoneyTransferTransaction) transaction, tender, attributes);
            // A type not listed here yields null, which build reports as ECLTransactionRequestBad.
            default:
                return null;
        }
    }

    private void transactionFailed(ECLTransactionProcessingListener listener, ECLTransactionInterface transaction, ECLTenderInterface tender, ECCError error) {
        commerceLogger.warn("Transaction failed: " + error);
        // The single error is wrapped in a one-element list, the form transactionDidFail takes.
        listener.transactionDidFail(transaction, tender, Collections.singletonList(error));
    }
}
