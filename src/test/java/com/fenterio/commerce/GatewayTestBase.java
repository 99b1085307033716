/*
 * Shared setup for the gateway test classes. Before the tests of a class run, a StandInGateway is
 * started and the extension's converge factory is replaced with one that returns the gateway's
 * base URL for every server type; after the class, the extension is reset and the gateway stopped.
 * The listener classes push each callback onto a LinkedBlockingQueue as an Object[] holding the
 * callback name followed by its arguments. The static helpers then issue a call and read the
 * resulting events in order, failing the test when a result is missing or of the wrong kind.
 */
package com.fenterio.commerce;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;

import deckard.content.Context;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import stubs.gateway.StandInGateway;

/**
 * Starts the stand-in gateway on a free port, points the library at it, and offers listeners that
 * turn the library's callbacks into values a test can wait for.
 */
abstract class GatewayTestBase {
    /**
     * Static, so each test class shares one gateway set by startGateway; tests also read its base
     * URL.
     */
    static StandInGateway gateway;

    @BeforeAll
    static void startGateway() throws Exception {
        gateway = StandInGateway.start(0);
        // Copied into a local so the anonymous factory below can capture it.
        String baseUrl = gateway.getBaseUrl();
        // The override ignores the requested type, so DEMO, PROD or whatever else the listener
        // reports all go to the local gateway.
        ECLConvergeExtension.Instance.setConvergeFactory(new ECLDefaultConvergeFactory() {
            @Override
            public String getServerUrl(ECLServerType serverType) {
                return baseUrl;
            }
        });
    }

    @AfterAll
    static void stopGateway() {
        // Restores the default factory before the gateway goes away, so no later code keeps a
        // factory pointing at a stopped server.
        ECLConvergeExtension.Instance.reset();
        gateway.stop();
    }

    static ECLMoney usd(long cents) {
        return new ECLMoney(ECLCurrencyCode.USD, cents);
    }

    /** Waits for the next value a listener recorded: its callback name followed by the arguments. */
    static Object[] next(BlockingQueue<Object[]> events) {
        try {
            // poll returns null after 20 seconds without an event; assertNotNull turns that into a
            // clear failure instead of a later NullPointerException.
            Object[] event = events.poll(20, TimeUnit.SECONDS);
            assertNotNull(event, "no callback within 20 s");
            return event;
        } catch (InterruptedException e) {
            // Turns an interrupt into a test failure, since next declares no checked exception.
            throw new AssertionError(e);
        }
    }

    /** An account listener with the stand-in's credentials, recording each retrieval result. */
    static class AccountListener implements ECLConvergeAccountListener {
        /**
         * The credential and server type fields are mutable and read on every callback, so a test
         * can change them before or after creating the account.
         */
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
        String merchantId = "0017340";
        String userId = "STANDIN";
        String pin = "H7Q2LMZ8V0K3W5TX9RCP4NBJ6DYF1AGE8SUQ2W7KM4XZ0VLT3HRB6CND9PYJ5FGA";
        ECLStoreAndForwardListener storeAndForwardListener;
        ECLServerType serverType = ECLServerType.DEMO;

        @Override public ECLServerType getServerType() { return serverType; }
        /**
         * No proxy, partner app ID or application context is given; account creation succeeds
         * without them in these tests.
         */
        @Override public ECLProxyInfo getProxyInfo() { return null; }
        @Override public ECCSensitiveData getMerchantId(ECLAccountInterface account) { return new ECCSensitiveData(merchantId); }
        @Override public ECCSensitiveData getUserId(ECLAccountInterface account) { return new ECCSensitiveData(userId); }
        @Override public ECCSensitiveData getPin(ECLAccountInterface account) { return new ECCSensitiveData(pin); }
        @Override public ECCSensitiveData getPartnerAppId(ECLAccountInterface account) { return null; }
        @Override public ECCSensitiveData getVendorId(ECLAccountInterface account) { return new ECCSensitiveData("sc000777"); }
        @Override public ECCSensitiveData getVendorAppName(ECLAccountInterface account) { return new ECCSensitiveData("Standin POS"); }
        @Override public ECCSensitiveData getVendorAppVersion(ECLAccountInterface account) { return new ECCSensitiveData("1.0.0"); }
        @Override public Context getApplicationContext() { return null; }
        @Override public ECLStoreAndForwardListener getStoreAndForwardListener() { return storeAndForwardListener; }

        @Override
        public void accountInformationRetrievalDidSucceed(ECLAccountInterface account, ECLAccountInformation information) {
            events.add(new Object[] {"succeeded", information});
        }

        @Override
        public void accountInformationRetrievalDidSucceedFromCache(ECLAccountInterface account, ECLAccountInformation information) {
            // A cached result gets its own event name, so a test expecting "succeeded" fails if
            // the information came from cache.
            events.add(new Object[] {"fromCache", information});
        }

        @Override
        public void accountInformationRetrievalDidFail(ECLAccountInterface account, ECCError error) {
            events.add(new Object[] {"failed", error});
        }
    }

    /** Creates an account through the library's entry and waits for its first retrieval. */
    static ECLAccountInterface createAccount(AccountListener listener) {
        // Accepts whatever the first event is, success or failure, so tests can also build
        // accounts with bad credentials.
        ECLAccountInterface account = ECLCommerce.createAccount(listener, Runnable::run);
        assertNotNull(account);
        next(listener.events);
        return account;
    }

    /** Records the result of one transaction; requireDccDecision and shouldProvideInformation are recorded too. */
    static class Outcomes implements ECLTransactionProcessingListener {
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

        @Override
        public void transactionDidComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
            events.add(new Object[] {"completed", outcome});
        }

        @Override
        public void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender, List<ECCError> errors) {
            // Only the first error of the list is recorded.
            events.add(new Object[] {"failed", errors.get(0)});
        }

        @Override
        public void requireDccDecision(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLDccEligibilityInfo info, DccDecisionCallback callback) {
            // The callback is recorded so that a test could answer the DCC decision.
            events.add(new Object[] {"dcc", info, callback});
        }

        @Override
        public void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface transaction, Object details) {
            // Progress events share the queue with the result, so next returns events in the order
            // the library emitted them.
            events.add(new Object[] {"progress", progress});
        }

        @Override
        public void shouldProvideInformation(ECLTransactionInterface transaction, ECLTenderInterface tender,
                TransactionRequirements transactionRequirements, TenderRequirements tenderRequirements) {
            events.add(new Object[] {"information", transactionRequirements, tenderRequirements});
        }
    }

    /** Processes the transaction and waits for its result event. */
    static Object[] process(ECLAccountInterface account, ECLTransactionInterface transaction, ECLTenderInterface tender) {
        // A fresh Outcomes per call keeps events of earlier transactions out of this queue.
        Outcomes outcomes = new Outcomes();
        account.getTransactionProcessor().processTransaction(transaction, tender, outcomes);
        return next(outcomes.events);
    }

    static ECLTransactionOutcome completed(Object[] event) {
        // Fails with the event's name and first argument, so an unexpected failure shows its
        // error.
        if (!"completed".equals(event[0])) {
            throw new AssertionError("expected completion, got " + event[0] + " " + event[1]);
        }
        return (ECLTransactionOutcome) event[1];
    }

    static ECLCommerceError.Codes failure(Object[] event) {
        if (!"failed".equals(event[0])) {
            throw new AssertionError("expected failure, got " + event[0] + " " + event[1]);
        }
        // Expects the failure to be an ECLCommerceError; any other error type makes this cast
        // throw ClassCastException.
        return ((ECLCommerceError) event[1]).getCode();
    }
}
