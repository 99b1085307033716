/*
 * Drives account creation and account-level calls against the gateway that GatewayTestBase starts,
 * checking retrieved account information, credential failures, the unsupported credential setter,
 * session key retrieval, version data and the converge factory hook. Accounts are created with
 * Runnable::run as the callback executor. Each listener records its callbacks in a queue, and the
 * test reads them in order with next. The last test swaps the global factory, so it puts the
 * custom one back in a finally block; otherwise later tests of the class would stop reaching the
 * local gateway.
 */
package com.fenterio.commerce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLSessionKeyType;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;

class AccountJobsTest extends GatewayTestBase {

    @Test
    void createdAccountRetrievesItsInformationFromTheGateway() {
        AccountListener listener = new AccountListener();
        // Calls ECLCommerce directly rather than the createAccount helper, because the helper
        // would consume the first event that this test needs to inspect.
        ECLAccountInterface account = ECLCommerce.createAccount(listener, Runnable::run);
        // The first event is the retrieval result: event[0] is the callback name and event[1] the
        // account information.
        Object[] event = next(listener.events);
        assertEquals("succeeded", event[0]);
        ECLAccountInformation information = (ECLAccountInformation) event[1];
        assertEquals("Harbour Street Cafe", information.getName());
        assertEquals(ECLCurrencyCode.USD, information.getCurrencyCode());
        // EnumSet equality requires exactly these brands, with no extra and no missing one.
        assertEquals(EnumSet.of(ECLCardBrand.VISA, ECLCardBrand.MASTERCARD, ECLCardBrand.AMERICAN_EXPRESS, ECLCardBrand.DISCOVER, ECLCardBrand.JCB),
                information.getSupportedCardBrands());
        assertTrue(information.getSurchargePreference().isCreditSurchargeAllowed());
        // compareTo rather than equals, because BigDecimal.equals also compares scale: a percent
        // parsed from "3.0" would not equal 3.00, but compareTo returns 0 for both.
        assertEquals(0, new BigDecimal("3.00").compareTo(information.getSurchargePreference().getCreditSurchargePercent()));
        assertFalse(information.getServiceFeePreference().isServiceFeeAllowed());
        // The account itself exposes the currency and country once retrieval has succeeded.
        assertEquals(ECLCurrencyCode.USD, account.getCurrencyCode());
        assertEquals(ECLCountryCode.USA, account.getTerminalConfiguration().getCountryCode());

        AccountListener noServerType = new AccountListener();
        // A listener reporting no server type must still retrieve successfully.
        noServerType.serverType = null;
        ECLCommerce.createAccount(noServerType, Runnable::run);
        assertEquals("succeeded", next(noServerType.events)[0]);
    }

    @Test
    void credentialMistakesFailTheRetrieval() {
        AccountListener emptyPin = new AccountListener();
        // A whitespace-only PIN fails with an account-level code, while the wrong PIN below fails
        // with a transaction-level code whose first nested error is the gateway's PinInvalid.
        emptyPin.pin = " ";
        ECLCommerce.createAccount(emptyPin, Runnable::run);
        Object[] event = next(emptyPin.events);
        assertEquals("failed", event[0]);
        assertEquals(ECLCommerceError.Codes.ECLAccountInvalidCredentials, ((ECLCommerceError) event[1]).getCode());

        AccountListener wrongPin = new AccountListener();
        wrongPin.pin = "WRONG";
        ECLCommerce.createAccount(wrongPin, Runnable::run);
        ECLCommerceError error = (ECLCommerceError) next(wrongPin.events)[1];
        assertEquals(ECLCommerceError.Codes.ECLTransactionInvalidCredentials, error.getCode());
        assertEquals(ECLConvergeError.Codes.PinInvalid, ((ECLConvergeError) error.getErrors().get(0)).getCode());
    }

    @Test
    void setCredentialIsNotSupported() {
        ECLAccountInterface account = createAccount(new AccountListener());
        ECCError[] failure = new ECCError[1];
        // The one-element array lets the lambda pass the error out; the assertion right after
        // relies on the failure callback running before setCredential returns.
        account.setCredential(null, (failedAccount, error) -> failure[0] = error);
        assertEquals(ECLCommerceError.Codes.ECLOperationNotSupported, ((ECLCommerceError) failure[0]).getCode());
    }

    @Test
    void sessionKeysAreTheOnesTheGatewayComputedForTheMerchant() {
        AccountListener listener = new AccountListener();
        ECLAccountInterface account = createAccount(listener);
        BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
        ECLAccountRetrieveSessionKeysListener keysListener = new ECLAccountRetrieveSessionKeysListener() {
            @Override public void accountRetrieveSessionKeysDidSucceed(ECLAccountInterface a, List<ECLSessionKey> keys) { events.add(new Object[] {"keys", keys}); }
            @Override public void accountRetrieveSessionKeysDidFail(ECLAccountInterface a, ECCError error) { events.add(new Object[] {"failed", error}); }
        };
        account.retrieveAccountSessionKeys(EnumSet.of(ECLSessionKeyType.CANADA_MAC, ECLSessionKeyType.CANADA_PIN), keysListener);
        // The queue holds Object[], so the key list comes back untyped and must be cast.
        @SuppressWarnings("unchecked")
        List<ECLSessionKey> keys = (List<ECLSessionKey>) next(events)[1];
        assertEquals(2, keys.size());
        String mac = keys.stream().filter(k -> k.getSessionKeyType() == ECLSessionKeyType.CANADA_MAC).findFirst().get().getKeyValue().getData();
        String pin = keys.stream().filter(k -> k.getSessionKeyType() == ECLSessionKeyType.CANADA_PIN).findFirst().get().getKeyValue().getData();
        // The MAC key data must be exactly 32 hex digits, and the two key types must not share a
        // value.
        assertTrue(mac.matches("[0-9A-Fa-f]{32}"), mac);
        assertNotEquals(mac, pin);

        // The merchant ID is changed after creation, and the test expects the next key retrieval
        // to fail with ECLAccountInvalidCredentials, so credentials must be read from the listener
        // again for this call.
        listener.merchantId = "";
        account.retrieveAccountSessionKeys(EnumSet.of(ECLSessionKeyType.CANADA_MAC), keysListener);
        assertEquals(ECLCommerceError.Codes.ECLAccountInvalidCredentials, ((ECLCommerceError) next(events)[1]).getCode());
    }

    @Test
    void versionComesFromTheBuild() {
        // The build must pass project.version as a system property to the test JVM for this to
        // match.
        assertEquals(System.getProperty("project.version"), ECLConvergeInformation.getVersion());
        ECLVersionInfo info = ECLConvergeInformation.getVersionInfo();
        assertEquals("commerce-converge", info.getName());
        assertEquals(ECLConvergeInformation.getVersion(), info.getVersion());
    }

    @Test
    void extensionUsesTheCustomFactoryAndRestoresTheDefault() {
        // While the class runs, the factory installed by startGateway answers the gateway's URL
        // for every type, PROD included.
        IECLConvergeFactory custom = ECLConvergeExtension.Instance.getConvergeFactory();
        assertEquals(gateway.getBaseUrl(), custom.getServerUrl(ECLServerType.PROD));
        try {
            // Setting null must fall back to ECLDefaultConvergeFactory rather than leave no
            // factory.
            ECLConvergeExtension.Instance.setConvergeFactory(null);
            IECLConvergeFactory factory = ECLConvergeExtension.Instance.getConvergeFactory();
            assertSame(ECLDefaultConvergeFactory.class, factory.getClass());
            // Every server type that has a URL must map back to that same type; types with no URL
            // are skipped.
            for (ECLServerType type : ECLServerType.values()) {
                String url = factory.getServerUrl(type);
                if (url != null) {
                    assertEquals(type, factory.getServerTypeBasedOnUrl(url), url);
                }
            }
            ECLConvergeExtension.Instance.setConvergeFactory(custom);
            // reset must also restore the default factory, replacing the custom one just set.
            ECLConvergeExtension.Instance.reset();
            assertSame(ECLDefaultConvergeFactory.class, ECLConvergeExtension.Instance.getConvergeFactory().getClass());
        } finally {
            ECLConvergeExtension.Instance.setConvergeFactory(custom);
        }
    }
}
