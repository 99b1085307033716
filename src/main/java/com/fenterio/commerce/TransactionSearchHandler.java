/*
 * Runs transaction searches against the Converge host for one account, held only through a weak
 * reference. search starts a background thread that checks credentials and the account, fetches
 * account information first when the currency code is still unknown, and then calls
 * searchWithAccount. That method builds a request, preferring ConvergeSearchRequestPlus when it
 * can be built reflectively, and issues it with a TransactionSearchCallback that may carry a
 * service-fee result updater. Failures go to the listener's transactionSearchDidFail off the
 * caller's thread, and cancelRequests cancels searches by their callback class.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLServiceFeePreference;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TransactionSearchHandler extends AccountRequestProcessor {

    private Transport transport;
    /**
     * Weak so the handler does not keep the account alive; every use checks for null because the
     * account may have been collected.
     */
    private WeakReference<ConvergeAccount> accountRef;

    private static final Logger logger = LoggerFactory.getLogger(TransactionSearchHandler.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, TransactionSearchHandler.class.getName());

    /**
     * theAccount must be non-null, since its inner account is read before anything is stored.
     */
    public TransactionSearchHandler(Transport theTransport, ConvergeAccount theAccount) {
        super(theAccount.getAccount());
        transport = theTransport;
        accountRef = new WeakReference<ConvergeAccount>(theAccount);
    }

    public ECLTransactionSearchCriteriaInterface transactionSearchCriteria() {
        return new SearchCriteriaDefaults();
    }

    public void cancelRequests() {
        transport.cancelRequestsForClass(TransactionSearchCallback.class);
    }

    public void search(ECLTransactionSearchCriteriaInterface criteria, ECLTransactionSearchListener listener) {

        commerceLogger.trace("search with criteria: {}", criteria);
        Thread thread = new Thread(() -> {
            // Credentials and account are read once here and passed unchanged to
            // searchWithAccount, even when it runs later after account retrieval. Credentials are
            // null whenever the account is gone, so both cases fail as a bad request.
            final MerchantCredentials requestCredentials = getCredentials();
            final ConvergeAccount convergeAccount = accountRef.get();
            if (requestCredentials == null || convergeAccount == null) {
                listener.transactionSearchDidFail(criteria, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
                return;
            } else if (convergeAccount.getCurrencyCode() == null) {
                // The currency code is only known once the account information has been retrieved
                ECLAccountInformationRetrievalListener myListener = new ECLAccountInformationRetrievalListener() {
                    @Override
                    public void accountInformationRetrievalDidSucceed(ECLAccountInterface account, ECLAccountInformation accountInformation) {
                        // Each success callback starts its own thread for the search rather than
                        // running it on the thread that delivered the callback.
                        Thread searchThread = new Thread(() -> {
                            searchWithAccount(criteria, listener, requestCredentials, convergeAccount);
                        });
                        searchThread.start();
                    }

                    public void accountInformationRetrievalDidSucceedFromCache(ECLAccountInterface account, ECLAccountInformation accountInformation) {
                        Thread searchThread = new Thread(() -> {
                            searchWithAccount(criteria, listener, requestCredentials, convergeAccount);
                        });
                        searchThread.start();
                    }

                    @Override
                    public void accountInformationRetrievalDidFail(ECLAccountInterface account, ECCError error) {
                        // The retrieval error is wrapped as an account initialization failure and
                        // the search is not attempted.
                        ECLCommerceError wrappedError = ECLCommerceError.error(ECLCommerceError.Codes.ECLAccountFailedToInitialize, error);
                        listener.transactionSearchDidFail(criteria, wrappedError);
                    }
                };
                // The search continues only from the listener above; this thread ends after the
                // call.
                convergeAccount.retrieveAccountInformation(myListener);
            } else {
                searchWithAccount(criteria, listener, requestCredentials, convergeAccount);
            }
        });
        thread.start();
    }


    /**
     * Called on a background thread with a non-null account and credentials. Exceptions thrown
     * while building or issuing the request become ECLTransactionSearchFailure, and a request the
     * transport refuses to issue becomes ECLTransactionRequestBad. Otherwise the outcome is left
     * to the TransactionSearchCallback built with the listener.
     */
    final void searchWithAccount(ECLTransactionSearchCriteriaInterface criteria, final ECLTransactionSearchListener listener, final MerchantCredentials requestCredentials, final ConvergeAccount convergeAccount) {
        try {
            TransactionSearchRequest request = createSearchRequest(criteria, requestCredentials, convergeAccount);
            if (request == null) {
                // Falls back to the plain request whenever the reflective build returned null.
                request = new TransactionSearchRequest(convergeAccount.getTerminalConfiguration(), requestCredentials, criteria, convergeAccount.getCurrencyCode());
            }
            TransactionSearchCallback vmListener = new TransactionSearchCallback(listener, criteria, createResultUpdater());
            if (!transport.issueRequest(request, vmListener)) {
                listener.transactionSearchDidFail(criteria, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
            }
        } catch (Exception e) {
            listener.transactionSearchDidFail(criteria, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSearchFailure));
        }
    }

    private MerchantCredentials getCredentials() {
        ConvergeAccount convergeAccount = accountRef.get();
        if (convergeAccount == null) {
            return null;
        }
        return convergeAccount.getRequestCredentials();
    }

    // Uses the optional ConvergeSearchRequestPlus class when it is on the class path
    private TransactionSearchRequest createSearchRequest(ECLTransactionSearchCriteriaInterface searchCriteria, MerchantCredentials requestCredentials, ConvergeAccount convergeAccount) {
        try {
            // Loads the class without initializing it and needs a declared constructor with
            // exactly these four parameter types. A missing class or constructor, a constructor
            // that throws, or a class that is not a TransactionSearchRequest all end in null.
            Class<?> convergeSearchRequestPlusClass = Class.forName("com.fenterio.commerce.ConvergeSearchRequestPlus", false, getClass().getClassLoader());
            if (convergeSearchRequestPlusClass == null) {
                return null;
            }

            Constructor convergeSearchRequestPlusConstructor = convergeSearchRequestPlusClass.getDeclaredConstructor(ECLTerminalConfiguration.class, MerchantCredentials.class, ECLTransactionSearchCriteriaInterface.class, ECLCurrencyCode.class);
            return (TransactionSearchRequest) convergeSearchRequestPlusConstructor.newInstance(convergeAccount.getTerminalConfiguration(), requestCredentials, searchCriteria, convergeAccount.getCurrencyCode());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null unless the terminal allows service fees but not refunds. In that case the
     * updater resets the service-fee part of each REFUND result, while results of any other type
     * keep their fee data.
     */
    private ECLTransactionResultUpdater createResultUpdater() {
        ECLTransactionResultUpdater updater = null;
        ConvergeAccount convergeAccount = accountRef.get();
        if (convergeAccount != null) {
            ECLTerminalConfiguration terminalConfiguration = convergeAccount.getTerminalConfiguration();
            if (terminalConfiguration != null) {
                ECLServiceFeePreference serviceFeePreference = terminalConfiguration.getServiceFeePreference();
                if (serviceFeePreference != null && serviceFeePreference.isServiceFeeAllowed() && !serviceFeePreference.isRefundAllowed()) {
                    updater = new ECLTransactionResultUpdaterDefaultImpl() { // CHECKSTYLE: IGNORE LineLength
                        @Override
                        public void updateSearchResult(ECLTransactionSearchResult searchResult) {
                            if (searchResult.getType() == ECLTransactionType.REFUND) {
                                searchResult.resetServiceFeeTransaction();
                            }
                        }
                    };
                }
            }
        }
        return updater;
    }
}
