/*
 * Tests store-and-forward, in which an eligible cash sale made while the gateway cannot be reached
 * is kept and later replayed. Before each test a factory is installed that records every
 * GatewayAdapter it receives and delegates engine creation to StandInStoreAndForward, and after
 * each test the factory is removed. whileGatewayIsDown stops the shared gateway, runs a check, and
 * then starts a gateway on the same port again, so the accounts keep a working base URL.
 */
package com.fenterio.commerce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenterio.commerce.datatype.ECLTransactionAuthorizationMode;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTriState;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.gateway.StandInGateway;
import stubs.saf.StandInStoreAndForward;

class StoreAndForwardJobsTest extends GatewayTestBase {
    /**
     * Filled by the factory and by the store-and-forward listener; the concurrent collections let
     * other threads add entries while the test reads them.
     */
    final List<GatewayAdapter> adapters = new CopyOnWriteArrayList<>();
    final BlockingQueue<Object[]> safEvents = new LinkedBlockingQueue<>();

    @BeforeEach
    void setFactory() {
        // A new engine source is made for each test.
        StandInStoreAndForward engines = new StandInStoreAndForward();
        ECLCommerce.commerceFactories.setStoreAndForward((adapter, listener, logger) -> {
            // Each adapter is recorded before its engine is created, so tests can reach the
            // adapter and can tell whether the factory was ever called.
            adapters.add(adapter);
            return engines.createStoreAndForward(adapter, listener, logger);
        });
    }

    @AfterEach
    void clearFactory() {
        // Removing the factory keeps it from reaching tests that run later.
        ECLCommerce.commerceFactories.setStoreAndForward(null);
    }

    AccountListener withSafListener() {
        AccountListener listener = new AccountListener();
        listener.storeAndForwardListener = new ECLStoreAndForwardListener() {
            @Override public void storedTransactionProcessed(ECLTransactionInterface t, ECLTransactionOutcome o) { safEvents.add(new Object[] {"processed", o}); }
            // Only the first error of a failed replay is recorded.
            @Override public void storedTransactionFailed(ECLTransactionInterface t, List<ECCError> e) { safEvents.add(new Object[] {"failed", e.get(0)}); }
        };
        return listener;
    }

    /** Runs the check while nothing listens on the gateway's port, then starts a gateway on it again. */
    static void whileGatewayIsDown(Runnable check) throws IOException {
        // The port is read first so the restarted gateway listens where the accounts already
        // point.
        int port = URI.create(gateway.getBaseUrl()).getPort();
        gateway.stop();
        try {
            check.run();
        } finally {
            // Restarted in finally, so a failing check still leaves a gateway running; the static
            // field is replaced with the new instance.
            gateway = StandInGateway.start(port);
        }
    }

    static Object[] cashSale(ECLAccountInterface account, long cents) {
        return process(account, new CurrencyTransaction(ECLTransactionType.SALE, usd(cents)), new CashTender());
    }

    @Test
    void pingReachesTheGatewayAndFailsWhenNothingListens() throws IOException {
        createAccount(withSafListener());
        // Creating an account with a store-and-forward listener made the factory receive an
        // adapter, and the first one is taken here.
        GatewayAdapter adapter = adapters.get(0);
        BlockingQueue<Object[]> pings = new LinkedBlockingQueue<>();
        GatewayPingerCallback callback = new GatewayPingerCallback() {
            @Override public void pingDone(boolean reachable) { pings.add(new Object[] {"done", reachable}); }
            @Override public void pingFailed(ECCError error) { pings.add(new Object[] {"failed", error}); }
        };
        adapter.ping(callback);
        // With the gateway up, the ping reports it reachable.
        assertEquals(true, next(pings)[1]);
        whileGatewayIsDown(() -> {
            adapter.ping(callback);
            Object[] event = next(pings);
            assertEquals("failed", event[0]);
            // With nothing listening, the ping fails with a transport failure instead of reporting
            // the gateway unreachable.
            assertEquals(ECLCommerceError.Codes.ECLTransportCommunicationFailure, ((ECLCommerceError) event[1]).getCode());
        });
    }

    @Test
    void saleStoredWhileGatewayIsDownReachesItDeferredWhenStoreAndForwardIsReinitialized() throws IOException {
        AccountListener listener = withSafListener();
        ECLAccountInterface account = createAccount(listener);
        whileGatewayIsDown(() -> {
            // Account information still arrives while offline, served from the cache.
            account.retrieveAccountInformation(listener);
            Object[] cached = next(listener.events);
            assertEquals("fromCache", cached[0]);
            assertEquals("Harbour Street Cafe", ((ECLAccountInformation) cached[1]).getName());
            ECLTransactionOutcome stored = completed(cashSale(account, 1000));
            // The offline cash sale completes as deferred and has no gateway identifier yet.
            assertEquals(ECLTransactionAuthorizationMode.DEFERRED, stored.getAuthorizationMode());
            assertNull(stored.getIdentifier());
        });
        // Reinitializing after the gateway is back replays the stored sale, and the listener
        // reports it approved with an identifier.
        account.reinitializeStoreAndForward();
        Object[] replayed = next(safEvents);
        assertEquals("processed", replayed[0]);
        ECLTransactionOutcome outcome = (ECLTransactionOutcome) replayed[1];
        assertEquals(ECLTransactionAuthorizationResult.APPROVED, outcome.getAuthorizationResult());
        assertNotNull(outcome.getIdentifier());

        BlockingQueue<Object[]> found = new LinkedBlockingQueue<>();
        ECLTransactionSearchCriteriaInterface criteria = account.getHistorian().transactionSearchCriteria();
        criteria.setTransactionIdentifier(outcome.getIdentifier());
        account.getHistorian().search(criteria, new ECLTransactionSearchListener() {
            @Override public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface c, String token, List<ECLTransactionSearchResult> results) { found.add(new Object[] {results}); }
            @Override public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface c, ECCError error) { found.add(new Object[] {error}); }
        });
        @SuppressWarnings("unchecked")
        List<ECLTransactionSearchResult> results = (List<ECLTransactionSearchResult>) next(found)[0];
        assertEquals(1, results.size());
        // History marks the replayed sale with a deferred-authorization indicator of YES.
        assertEquals(ECLTriState.YES, results.get(0).getDeferredAuthIndicator());
    }

    @Test
    void onlySalesWithinTheIndividualLimitAreStored() throws IOException {
        ECLAccountInterface account = createAccount(withSafListener());
        whileGatewayIsDown(() -> {
            // 150.00 is over the per-sale limit and fails as an ordinary transport failure, while
            // 25.00 is stored as deferred.
            assertEquals(ECLCommerceError.Codes.ECLTransportCommunicationFailure, failure(cashSale(account, 15000)));
            assertEquals(ECLTransactionAuthorizationMode.DEFERRED, completed(cashSale(account, 2500)).getAuthorizationMode());
        });
    }

    @Test
    void reinitializedAccountStillStoresWhileGatewayIsDown() throws IOException {
        ECLAccountInterface account = createAccount(withSafListener());
        whileGatewayIsDown(() -> {
            // Reinitializing while offline does not stop new sales from being stored.
            account.reinitializeStoreAndForward();
            assertEquals(ECLTransactionAuthorizationMode.DEFERRED, completed(cashSale(account, 2500)).getAuthorizationMode());
        });
    }

    @Test
    void withoutListenerOrFactoryNothingIsStored() throws IOException {
        ECLAccountInterface noListener = createAccount(new AccountListener());
        // The factory is removed before the second account is made, so only the first account had
        // one available.
        ECLCommerce.commerceFactories.setStoreAndForward(null);
        ECLAccountInterface noFactory = createAccount(withSafListener());
        whileGatewayIsDown(() -> {
            assertEquals(ECLCommerceError.Codes.ECLTransportCommunicationFailure, failure(cashSale(noListener, 1000)));
            assertEquals(ECLCommerceError.Codes.ECLTransportCommunicationFailure, failure(cashSale(noFactory, 1000)));
        });
        // The first account was created while the recording factory was set, so an empty list
        // shows that an account without a store-and-forward listener never asks for an engine.
        assertTrue(adapters.isEmpty());
        assertTrue(safEvents.isEmpty());
    }
}
