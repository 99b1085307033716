/*
 * Connects an account to the Converge gateway and manages its credentials, transports and
 * store-and-forward support. The constructor builds an account transport and, when fully
 * initialized, a transaction transport, then uses the transaction transport to set up
 * store-and-forward, transaction search, email receipts and the transaction processor. Credentials
 * are read again from the listener on each request through getRequestCredentials, which trims them
 * and checks for missing values. storeAndForwardStrategy is shared state:
 * initializeStoreAndForward creates it, getStoreAndForward wraps it lazily, the cache methods read
 * and write through it, and reinitializeStoreAndForward replaces it under the object's lock.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import com.fenterio.commerce.PlatformInformation.Platform;
import deckard.provider.Settings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ConvergeAccount extends Account. Converge specific account information
 * such as credentials and processors are included
 */
class ConvergeAccount extends AccountBase<TipAdjustTransactionProcessor> {
    protected static final String merchantIdKey         = "merchantID";
    protected static final String userIdKey             = "userID";
    protected static final String pinKey                = "PIN";
    protected static final String partnerAppIdKey       = "partnerAppId";
    protected static final String vendorIdKey           = "vendorID";
    protected static final String vendorAppNameKey      = "vendorAppName";
    protected static final String vendorAppVersionKey   = "vendorAppVersion";
    protected static final String serverTypeKey         = "serverType";

    /**
     * The eight keys are kept in declaration order in a mutable list built with an instance
     * initializer. getSupportedCredentialAttributes hands out this same instance to every caller.
     */
    protected static final List<String> supportedCredentialAttributes = new ArrayList<String>() { {
            add(merchantIdKey);
            add(userIdKey);
            add(pinKey);
            add(partnerAppIdKey);
            add(vendorIdKey);
            add(vendorAppNameKey);
            add(vendorAppVersionKey);
            add(serverTypeKey);
        } };

    private static final Logger logger = LoggerFactory.getLogger(ConvergeAccount.class);
    /**
     * Wraps the slf4j logger. Every log line in this class goes through it.
     */
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, ConvergeAccount.class.getName());

    /**
     * Null when constructed with fullInitialization false, because the constructor assigns it from
     * a local that is only set inside that branch.
     */
    protected final Transport transactionTransport;
    /**
     * Null when realEnvironment is false.
     */
    protected final Transport accountTransport;
    /**
     * Stays null until initializeStoreAndForward runs, which happens only with full initialization
     * or reinitialization. This is why the cache and retrieval helpers check it for null.
     */
    private StoreAndForwardStrategy storeAndForwardStrategy;
    private StoreAndForwardAccount storeAndForwardAccount;
    /**
     * Set only when a real store-and-forward is created. processStoreAndForwardAfterRetrieval
     * clears it after it triggers processing of saved transactions.
     */
    private boolean storeAndForwardPending = false;

    /**
     * Defaults both fullInitialization and realEnvironment to true.
     */
    public ConvergeAccount(ECLConvergeAccountListener accountListenerParam, ECLDispatcher queueParam) {
        this(accountListenerParam, queueParam, true);
    }

    public ConvergeAccount(ECLConvergeAccountListener accountListenerParam, ECLDispatcher queueParam, boolean fullInitialization) {
        this(accountListenerParam, queueParam, fullInitialization, true);
    }

    /**
     * The base constructor runs first. The account transport is then created when realEnvironment
     * is true. The transaction-side objects are built only when fullInitialization is true.
     */
    public ConvergeAccount(ECLConvergeAccountListener accountListenerParam, ECLDispatcher queueParam, boolean fullInitialization, boolean realEnvironment) {
        super(accountListenerParam, queueParam, fullInitialization);
        // Both transports share this proxy and authentication behaviour and differ only in getUrl.
        // Each method reads the server type from the listener at call time, so a changed server
        // type affects later requests without rebuilding the transports.
        abstract class ServerInfo implements ECCTransportServerInfo {

            @Override
            public boolean isExternal() {
                return ServerUrls.isExternalServer(getServerType());
            }

            @Override
            public boolean isUsernamePasswordRequired() {
                // With no username or password required, the two credential getters below return
                // null.
                return false;
            }

            public ECCSensitiveData password() {
                return null;
            }

            public ECCSensitiveData username() {
                return null;
            }

            @Override
            public ECLProxyInfo getProxyInfo() {
                // Servers whose type bypasses the proxy get no proxy information. All other
                // servers use the proxy supplied by the listener.
                return getServerType().shouldBypassProxy() ? null : getConvergeAccountListener().getProxyInfo();
            }

            @Override public ECCSensitiveDataInterface getPassword() { return password(); }
            @Override public ECCSensitiveDataInterface getUsername() { return username(); }

        }

        ECCTransportServerInfo accountServerInfo = new ServerInfo() {
                                                             public URL getUrl() throws MalformedURLException {
                                                                 return ServerUrls.getAccountXmlUrl(getServerType());
                                                             }
                                                         };

        if (realEnvironment) {
            initializeEnvironment();
        }

        // Uses an XML payload over Base64-capable transport supplied by the commerce factories.
        this.accountTransport = realEnvironment ? new Transport(accountServerInfo, ECLCommerce.commerceFactories.getBase64(), OkHttpClientFactory.PayloadType.XML) : null;

        Transport localTransactionTransport = null;
        // Order matters here. The transport must exist before initializeStoreAndForward, which
        // also sets transactionProcessor. The historian and receipt processor share that
        // transport. The two initialization hooks run only after all of these are in place.
        if (fullInitialization) {
            ECCTransportServerInfo transactionServerInfo = new ServerInfo() {
                                                                     public URL getUrl() throws MalformedURLException {
                                                                         return ServerUrls.getProcessXmlUrl(getServerType());
                                                                     }
                                                                 };
            localTransactionTransport = new Transport(transactionServerInfo, ECLCommerce.commerceFactories.getBase64(), OkHttpClientFactory.PayloadType.XML);

            initializeStoreAndForward(accountListenerParam, localTransactionTransport);

            this.historian = new TransactionSearchHandler(localTransactionTransport, this);
            receiptProcessor = new EmailReceiptProcessor(this.callbackQueue, this, localTransactionTransport);

            postTransportInitialization();

            completeInitialization();
        }

        // Assigned exactly once from the local, so this final field is null when full
        // initialization is skipped.
        this.transactionTransport = localTransactionTransport;
    }

    public void reinitializeStoreAndForward() {
        // This is cleared so that getStoreAndForward wraps the newly created strategy instead of
        // the old one. The lock keeps other callers of getStoreAndForward out until that strategy is set.
        synchronized (this) {
            // Cleared so that getStoreAndForward wraps the strategy created below instead of the
            // old one.
            storeAndForwardAccount = null;

            // The new strategy keeps the cached information and the account state, so it works offline.
            ECLAccountInformation cachedInformation = getCachedAccountInformation();
            ECLTerminalConfiguration cachedConfiguration = getCachedTerminalConfiguration();
            initializeStoreAndForward(accountListener, transactionTransport);
            cacheAccountInformation(cachedInformation);
            cacheTerminalConfiguration(cachedConfiguration);
            storeAndForwardStrategy.attachAccountState(accountState);
        }
        // Runs after the lock is released, on the callback queue. Credentials are read when the
        // runnable executes. If a real store-and-forward was built, storeAndForwardPending is now
        // true, so the next processStoreAndForwardAfterRetrieval processes saved transactions even
        // though this is not the first retrieval.
        callbackQueue.postRunnable(
                () -> prvRetrieveAccountInformation(this, false, getRequestCredentials()));
    }

    /**
     * Chooses between a real store-and-forward and a no-op one. A real one is used only when the
     * listener supplies a store-and-forward listener and the factories supply a store-and-forward
     * factory.
     */
    private void initializeStoreAndForward(ECLAccountListener accountListenerParam, Transport localTransactionTransport) {
        ConvergeRequestBuilder requestFactory = createRequestFactory();
        ECLStoreAndForwardListener safListener = accountListenerParam.getStoreAndForwardListener();
        if (safListener != null) {
            ECLStoreAndForwardFactoryInterface safFactory = ECLCommerce.commerceFactories.getStoreAndForward();
            if (safFactory != null) {
                storeAndForwardPending = true;

                // The store-and-forward's own processor is built with no card readers and with
                // safOnline as its store-and-forward. The strategy does not exist yet, because it
                // needs saf, which needs the adapter, which needs this processor. So safOnline is
                // linked to the strategy only after the strategy is created.
                final SafOnlineState safOnline = new SafOnlineState(commerceLogger);
                TransactionProcessor safProcessor = createTransactionProcessor(this, this.callbackQueue, localTransactionTransport, null, safOnline, requestFactory);
                TransactionSearchHandler safHistorian = new TransactionSearchHandler(localTransactionTransport, this);
                GatewayPingerImpl pinger = new GatewayPingerImpl(localTransactionTransport);
                GatewayAdapter gatewayAdapter = new GatewayAdapter(safProcessor, safHistorian, pinger, this);
                ECLStoreAndForwardInterface saf = safFactory.createStoreAndForward(gatewayAdapter, safListener, CommerceLogger.getLogger(logger, "csdk-saf"));
                storeAndForwardStrategy = new StoreAndForwardStrategy(new SafAdapter(saf));
                safOnline.setStoreAndForward(storeAndForwardStrategy);
            } else {
                commerceLogger.info("SAF: ignoring, no factory");
                storeAndForwardStrategy = new StoreAndForwardStrategy(new NoOpStoreAndForward());
            }
        } else {
            commerceLogger.info("SAF: ignoring, no listener");
            storeAndForwardStrategy = new StoreAndForwardStrategy(new NoOpStoreAndForward());
        }
        // Replaced on every call, so after reinitialization new transactions go through the new
        // strategy.
        this.transactionProcessor = createTransactionProcessor(this, this.callbackQueue, localTransactionTransport, this.cardReaders, storeAndForwardStrategy, requestFactory);
        // Each card reader provider receives the account-level wrapper. Because reinitialization
        // clears the wrapper first, providers get a wrapper around the new strategy.
        ECLStoreAndForwardAccountInterface safAccountInterface = this.getStoreAndForward();
        for (DeviceProvider<ECLCardReaderInterface> provider : this.cardReaders.getProviders()) {
            provider.setStoreAndForward(safAccountInterface);
        }

        // Disconnect any card reader that is already selected.
        ECLCardReaderInterface cardReader = this.cardReaders.getSelectedDevice();
        if (cardReader != null) {
            cardReader.disconnect();
        }
    }

    public String getBmsVendorId() {
        // Returns the raw listener value, without the trimming and uppercasing that
        // getRequestCredentials applies to vendorId.
        return getConvergeAccountListener().getVendorId(this).getData();
    }

    protected boolean isProductionServer() {
        ECLServerType serverType = getConvergeAccountListener().getServerType();
        // A null server type counts as production.
        return (serverType == null ||
                serverType == ECLServerType.PROD ||
                serverType == ECLServerType.PROD_INTERNAL);
    }

    protected ECLAccountInformation getCachedAccountInformation() {
        // Returns null when the account was built without full initialization.
        if (storeAndForwardStrategy == null) {
            return null;
        }
        return storeAndForwardStrategy.retrieveCachedAccountInformation();
    }

    protected ECLTerminalConfiguration getCachedTerminalConfiguration() {
        if (storeAndForwardStrategy == null) {
            return null;
        }
        return storeAndForwardStrategy.retrieveCachedTerminalConfiguration();
    }

    protected void cacheAccountInformation(ECLAccountInformation accountInformation) {
        // Without a strategy, the value is silently dropped.
        if (storeAndForwardStrategy != null) {
            storeAndForwardStrategy.cacheAccountInformation(accountInformation);
        }
    }

    protected void cacheTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {
        if (storeAndForwardStrategy != null) {
            storeAndForwardStrategy.cacheTerminalConfiguration(terminalConfiguration);
        }
    }

    private ECLConvergeAccountListener getConvergeAccountListener() {
        return (ECLConvergeAccountListener) accountListener;
    }

    private ECLServerType getServerType() {
        // A missing server type counts as production, as in isProductionServer.
        ECLServerType serverType = getConvergeAccountListener().getServerType();
        return serverType == null ? ECLServerType.PROD : serverType;
    }

    public List<String> getSupportedCredentialAttributes() { return supportedCredentialAttributes; }

    /**
     * Credentials always come from the listener, so there is no credential object to return or
     * set.
     */
    public ECLAccountCredential getCredential() { return null; }

    public void setCredential(ECLAccountCredential accountCredential, ECLSetCredentialListener setCredentialListener) {
        // Always fails, and the failure is reported synchronously on the caller's thread.
        setCredentialListener.credentialDidFailToSet(this, new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotSupported));
    }


    protected void prvRetrieveAccountInformation(ECLAccountInformationRetrievalListener listener, boolean forceToUpdate, BaseCredentials credentialsParam) {

        commerceLogger.trace("prvRetrieveAccountInformation");

        // A credentials object of any other type throws ClassCastException here, on the caller's
        // thread, before the worker thread starts.
        final MerchantCredentials credentials = (MerchantCredentials)credentialsParam;

        // run in separate thread
        Thread thread = new Thread(() -> {
            if (credentials != null) {

                // The checks run in order: missing merchant ID, user ID or PIN gives invalid
                // credentials, and missing vendor fields give invalid vendor info.
                if (credentials.getMerchantId() == null ||
                        credentials.getUserId() == null ||
                        credentials.getPin() == null) {
                    listener.accountInformationRetrievalDidFail(ConvergeAccount.this, new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidCredentials));
                    return;
                }

                if (credentials.getVendorId() == null ||
                        credentials.getVendorAppName() == null ||
                        credentials.getVendorAppVersion() == null) {
                    listener.accountInformationRetrievalDidFail(ConvergeAccount.this, new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidVendorInfo));
                    return;
                }

                // Uses the same monitor as reinitializeStoreAndForward and getStoreAndForward.
                // Only one retrieval may be pending at a time; a second request made while
                // pendingRetrievalListener is set fails with retrieval in progress.
                synchronized (ConvergeAccount.this) {
                    if (ConvergeAccount.this.pendingRetrievalListener != null) {
                        listener.accountInformationRetrievalDidFail(ConvergeAccount.this, new ECLCommerceError(ECLCommerceError.Codes.ECLAccountRetrievalInProgress));
                        return;
                    }
                    ConvergeAccount.this.pendingRetrievalListener = listener;
                }

                AccountInformationRequest request = new AccountInformationRequest(getTerminalConfiguration(), credentials);
                AccountInformationCallback retrieval = new AccountInformationCallback(request, ConvergeAccount.this);
                // Account information goes over the account transport, not the transaction
                // transport.
                retrieval.retrieveAccountInformation(ConvergeAccount.this, ConvergeAccount.this.accountTransport);
            } else {
                listener.accountInformationRetrievalDidFail(ConvergeAccount.this, new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidCredentials));
            }
        });
        thread.start();
    }

    /**
     * Returns null for a null field or a null or empty value. Otherwise the value is trimmed and
     * optionally uppercased. For example, " app1 " with shouldUpper gives a new object holding
     * "APP1", while "APP1" returns the same instance.
     */
    protected ECCSensitiveData sanitizeField(ECCSensitiveData theField, boolean shouldUpper) {
        // if sensitive data is null, return null
        if (theField == null) {
            return null;
        }

        String oldValue = theField.getData();

        // if string is null or empty return null
        if (ECLStringUtil.isNullOrEmpty(oldValue, true)) {
            return null;
        }

        // otherwise perform any trimming or conversion based on parameters
        String sanitizedString = shouldUpper ? oldValue.trim().toUpperCase() : oldValue.trim();

        // if string value hasn't changed, return original sensitive data
        if (sanitizedString.equals(oldValue)) {
            return theField;
        }

        // otherwise create new sensitive data with converted value and return it
        return new ECCSensitiveData(sanitizedString);
    }

    /**
     * The first missing required field is logged and ends the method with null, so callers only
     * see null and not which field failed. Merchant ID, user ID and PIN are trimmed only. Vendor
     * fields and partnerAppId are trimmed and uppercased; for example, " myApp" becomes "MYAPP".
     */
    protected MerchantCredentials getRequestCredentials() {
        ECLConvergeAccountListener vmAccountListener = getConvergeAccountListener();

        // verify there are no null or empty values
        ECCSensitiveData merchantId = sanitizeField(vmAccountListener.getMerchantId(this), false);
        if (merchantId == null) {
            commerceLogger.error("getRequestCredentials invalid merchantId");
            return null;
        }
        ECCSensitiveData userId = sanitizeField(vmAccountListener.getUserId(this), false);
        if (userId == null) {
            commerceLogger.error("getRequestCredentials invalid userId");
            return null;
        }
        ECCSensitiveData pin = sanitizeField(vmAccountListener.getPin(this), false);
        if (pin == null) {
            commerceLogger.error("getRequestCredentials invalid pin");
            return null;
        }
        // A null result is kept and passed into the credentials as is.
        ECCSensitiveData partnerAppId = sanitizeField(vmAccountListener.getPartnerAppId(this), true);
        // partnerAppId is not required, but we sanitize it if it exists

        ECCSensitiveData vendorId = sanitizeField(vmAccountListener.getVendorId(this), true);
        if (vendorId == null) {
            commerceLogger.error("getRequestCredentials invalid vendorId");
            return null;
        }
        ECCSensitiveData vendorAppName = sanitizeField(vmAccountListener.getVendorAppName(this), true);
        if (vendorAppName == null) {
            commerceLogger.error("getRequestCredentials invalid vendorAppName");
            return null;
        }
        ECCSensitiveData vendorAppVersion = sanitizeField(vmAccountListener.getVendorAppVersion(this), true);
        if (vendorAppVersion == null) {
            commerceLogger.error("getRequestCredentials invalid vendorAppVersion");
            return null;
        }

        MerchantCredentials requestCredentials = new MerchantCredentials(
                merchantId,
                userId,
                pin,
                partnerAppId,
                vendorId,
                vendorAppName,
                vendorAppVersion);

        // With no application context, the platform defaults to Windows and the version defaults
        // to "10.0". Otherwise both are read from secure settings.
        Platform platform = (vmAccountListener.getApplicationContext() != null)
                ? Settings.Secure.getPlatform(vmAccountListener.getApplicationContext().getContentResolver())
                : Platform.WINDOWS;
        requestCredentials.setPlatform(platform);

        String platformVersion =( vmAccountListener.getApplicationContext() != null)
                ? Settings.Secure.getPlatformVersion(vmAccountListener.getApplicationContext().getContentResolver())
                : "10.0";
        requestCredentials.setPlatformVersion(platformVersion);

        // The context is passed even when it is null.
        requestCredentials.setMobileId(DeviceIdUtil.getDeviceId(vmAccountListener.getApplicationContext()));

        return requestCredentials;
    }

    BaseCredentials getCredentials() {
        return getRequestCredentials();
    }

    /**
     * Returns true only when the configuration has a stored hash equal to the full identifier
     * built from the current credentials. It returns false if the configuration is null, the hash
     * is missing, or any required credential is missing.
     */
    boolean hasMatchingCredentials(ECLTerminalConfiguration terminalConfiguration) {
        if (terminalConfiguration == null) {
            return false;
        }

        String hashedCredentials = terminalConfiguration.getAllCredentialsHash();
        MerchantCredentials credentials = getRequestCredentials();
        return hashedCredentials != null && credentials != null && hashedCredentials.equals(credentials.buildFullIdentifier());
    }

    protected void processStoreAndForwardAfterRetrieval(boolean isFirstRetrieval) {
        if (storeAndForwardStrategy != null) {
            // The account state is reattached on every retrieval, not only the first.
            storeAndForwardStrategy.attachAccountState(accountState);
        }

        // Process pending SAF transactions on the first retrieval or after SAF was (re)initialized.
        if (isFirstRetrieval || storeAndForwardPending) {
            storeAndForwardPending = false;

            if (storeAndForwardStrategy != null) {
                commerceLogger.debug("process existing SAF transactions");
                storeAndForwardStrategy.processOnline();
            }
        }
    }

    /**
     * Issues a request to update the EMV keys for the given card reader
     * @param cardReader the card reader whose keys are updated
     * @param hostEmvKeyUpdateTime the host EMV key update time
     */
    public void updateKeys(ECLCardReaderInterface cardReader, String hostEmvKeyUpdateTime) {
        // Built directly rather than through createRequestFactory, so overriding that hook does
        // not change this request.
        ConvergeRequestBuilder requestFactory = new ConvergeRequestBuilder(this);
        ConvergeRequestBase request = requestFactory.buildBatchRequest();
        KeysUpdateListener vmListener = new KeysUpdateListener(
                updateKeysListener,
                cardReader);

        // Failure is reported only when issueRequest returns false and a keys listener is set.
        // Otherwise the result arrives through KeysUpdateListener.
        if (!this.transactionTransport.issueRequest(request, vmListener) &&
                updateKeysListener != null) {
            ECLCommerceError error = new ECLCommerceError(
                    ECLCommerceError.Codes.ECLTransactionRequestBad);
            updateKeysListener.updateKeysFailed(error);
        }
    }

    public void retrieveAccountSessionKeys(EnumSet<ECLSessionKeyType> sessionKeyTypes, ECLAccountRetrieveSessionKeysListener listener) {
        MerchantCredentials credentials = getRequestCredentials();

        // Missing credentials end the call. A null listener gets no notice.
        if (credentials == null) {
            if (listener != null) {
                commerceLogger.error("retrieveAccountSessionKeys invalid credentials");
                listener.accountRetrieveSessionKeysDidFail(this, new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidCredentials));
            }
            return;
        }


        SessionKeysRequest request = new SessionKeysRequest(getTerminalConfiguration(), credentials);
        SessionKeysCallback retrieval = new SessionKeysCallback(request, listener);
        // Session keys go over the transaction transport, which is null without full
        // initialization.
        retrieval.retrieveSessionKeys(this, this.transactionTransport);
    }

    /**
     * Overridable hook used by initializeStoreAndForward for both the store-and-forward processor
     * and the main processor.
     */
    protected ConvergeRequestBuilder createRequestFactory() {
        return new ConvergeRequestBuilder(this);
    }

    /**
     * Overridable hook. initializeStoreAndForward calls it twice when a real store-and-forward is
     * built, and once otherwise.
     */
    protected TipAdjustTransactionProcessor createTransactionProcessor(Account accountParam, ECLDispatcher queueParam, Transport transportParam,
                                                                       Devices<ECLCardReaderInterface> cardReaders, StoreAndForward storeAndForward, ConvergeRequestBuilder requestFactoryParam) {
        return new TipAdjustTransactionProcessor(accountParam, queueParam, transportParam, cardReaders, storeAndForward, requestFactoryParam);
    }

    protected ECLPaymentGatewayType getPaymentGatewayType() {
        return ECLPaymentGatewayType.Converge;
    }

    public ECLStoreAndForwardAccountInterface getStoreAndForward() {
        // The wrapper is created lazily under the lock around whichever strategy is current. The
        // field is read again after the lock is released.
        synchronized (this) {
            if (storeAndForwardAccount == null) {
                storeAndForwardAccount = new StoreAndForwardAccount(storeAndForwardStrategy);
            }
        }
        return storeAndForwardAccount;
    }
}
