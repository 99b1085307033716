package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The part of an account that does not depend on the gateway: listeners, processor, historian,
 * receipt processor, card readers and the account information retrieved from the gateway.
 */
abstract class AccountBase<P extends TransactionProcessor> extends Account implements ECLAccountInformationRetrievalListener {
    private static final Logger logger = LoggerFactory.getLogger(AccountBase.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, AccountBase.class.getName());

    protected final ECLAccountListener accountListener;
    protected final ECLDispatcher callbackQueue;
    protected final Devices<ECLCardReaderInterface> cardReaders = new Devices<>();
    protected P transactionProcessor;
    protected ECLHistorianInterface historian;
    protected ReceiptProcessor receiptProcessor;
    /**
     * The account information in use (retrieved, or taken from the cache), null before.
     */
    protected volatile ECLAccountInformation accountState;
    protected volatile ECLAccountInformationRetrievalListener pendingRetrievalListener;
    protected volatile ECLUpdateKeysListener updateKeysListener;
    private volatile ECLTerminalConfiguration terminalConfiguration;
    private boolean retrievedFromServer;

    /**
     * Only keeps the listener and the queue: it runs before the subclass fields exist, and the
     * subclass decides what fullInitialization builds.
     */
    AccountBase(ECLAccountListener accountListener, ECLDispatcher callbackQueue, boolean fullInitialization) {
        this.accountListener = accountListener;
        this.callbackQueue = callbackQueue;
    }

    /**
     * Runs before the transports are created.
     */
    protected void initializeEnvironment() {
        commerceLogger.info("initializing account, Converge module " + ECLConvergeInformation.getVersion());
    }

    /**
     * Runs once the transports, the processor, the historian and the receipt processor exist. Nothing
     * to do here; a subclass may extend it.
     */
    protected void postTransportInitialization() {
    }

    /**
     * Starts the first account information retrieval, reported to the account listener.
     */
    protected void completeInitialization() {
        retrieveAccountInformation(accountListener);
    }

    @Override
    public void retrieveAccountInformation(ECLAccountInformationRetrievalListener listener) {
        prvRetrieveAccountInformation(listener, false, getCredentials());
    }

    /**
     * The gateway's answer to the pending retrieval: the account keeps and caches the information,
     * lets store-and-forward know, then tells the listener that started the retrieval.
     */
    @Override
    public void accountInformationRetrievalDidSucceed(ECLAccountInterface account, ECLAccountInformation accountInformation) {
        ECLAccountInformationRetrievalListener pending = pendingRetrievalListener;
        pendingRetrievalListener = null;
        boolean isFirstRetrieval;
        synchronized (this) {
            isFirstRetrieval = !retrievedFromServer;
            retrievedFromServer = true;
        }
        accountState = accountInformation;
        cacheAccountInformation(accountInformation);
        cacheTerminalConfiguration(terminalConfiguration);
        processStoreAndForwardAfterRetrieval(isFirstRetrieval);
        if (pending != null && pending != this) {
            pending.accountInformationRetrievalDidSucceed(this, accountInformation);
        }
    }

    /**
     * The account takes information cached by an earlier retrieval.
     */
    @Override
    public void accountInformationRetrievalDidSucceedFromCache(ECLAccountInterface account, ECLAccountInformation accountInformation) {
        accountState = accountInformation;
        processStoreAndForwardAfterRetrieval(false);
    }

    /**
     * The pending retrieval failed. When the gateway could not be reached and information cached
     * for the same credentials exists, the account takes it and the listener hears of a success
     * from the cache; otherwise the listener gets the error.
     */
    @Override
    public void accountInformationRetrievalDidFail(ECLAccountInterface account, ECCError error) {
        if (hasCode(error, ECLCommerceError.Codes.ECLAccountRetrievalInProgress)) {
            commerceLogger.info("account information retrieval already in progress");
            return;
        }
        ECLAccountInformationRetrievalListener pending = pendingRetrievalListener;
        pendingRetrievalListener = null;
        ECLAccountInformation cachedInformation = getCachedAccountInformation();
        ECLTerminalConfiguration cachedConfiguration = getCachedTerminalConfiguration();
        if (hasCode(error, ECLCommerceError.Codes.ECLTransportCommunicationFailure) && cachedInformation != null && hasMatchingCredentials(cachedConfiguration)) {
            commerceLogger.warn("gateway not reached, using the cached account information");
            setTerminalConfigurationFromServer(cachedConfiguration);
            accountInformationRetrievalDidSucceedFromCache(this, cachedInformation);
            if (pending != null && pending != this) {
                pending.accountInformationRetrievalDidSucceedFromCache(this, cachedInformation);
            }
        } else if (pending != null && pending != this) {
            pending.accountInformationRetrievalDidFail(this, error);
        } else {
            commerceLogger.error("account information retrieval failed: {}", error);
        }
    }

    static boolean hasCode(ECCError error, ECLCommerceError.Codes code) {
        return error instanceof ECLCommerceError && ((ECLCommerceError) error).getCode() == code;
    }

    void setTerminalConfigurationFromServer(ECLTerminalConfiguration configuration) {
        terminalConfiguration = configuration;
    }

    @Override
    public ECLTerminalConfiguration getTerminalConfiguration() {
        return terminalConfiguration;
    }

    @Override
    public ECLCurrencyCode getCurrencyCode() {
        ECLAccountInformation information = accountState;
        return information != null ? information.getCurrencyCode() : null;
    }

    @Override
    public P getTransactionProcessor() {
        return transactionProcessor;
    }

    @Override
    public ECLHistorianInterface getHistorian() {
        return historian;
    }

    @Override
    public ReceiptProcessor getReceiptProcessor() {
        return receiptProcessor;
    }

    @Override
    public Devices<ECLCardReaderInterface> getCardReaders() {
        return cardReaders;
    }

    @Override
    public void setUpdateKeysListener(ECLUpdateKeysListener listener) {
        updateKeysListener = listener;
    }

    Account getAccount() {
        return this;
    }

    protected abstract void prvRetrieveAccountInformation(ECLAccountInformationRetrievalListener listener, boolean forceToUpdate, BaseCredentials credentials);

    abstract BaseCredentials getCredentials();

    abstract boolean hasMatchingCredentials(ECLTerminalConfiguration terminalConfiguration);

    protected abstract void processStoreAndForwardAfterRetrieval(boolean isFirstRetrieval);

    protected abstract ECLAccountInformation getCachedAccountInformation();

    protected abstract ECLTerminalConfiguration getCachedTerminalConfiguration();

    protected abstract void cacheAccountInformation(ECLAccountInformation accountInformation);

    protected abstract void cacheTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration);
}
