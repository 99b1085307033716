package com.fenterio.commerce;

import deckard.graphics.BitmapFactory;
import deckard.util.Base64;

import java.util.Collections;
import java.util.List;

/**
 * The library's entry: creates gateway accounts and holds the factories of the host platform.
 */
public class ECLCommerce {
    public static final CommerceFactories commerceFactories = new CommerceFactories();

    private static final List<AccountCreator> accountCreators = Collections.singletonList(new ConvergeAccountCreator());

    private ECLCommerce() {
    }

    /**
     * Creates an account for the listener. The account starts by retrieving its account
     * information and reports the result to the listener, on a background thread.
     *
     * @param listener an ECLConvergeAccountListener for a Converge account
     * @param dispatcher the app's callback queue
     * @return the account, or null when no gateway takes the listener
     */
    public static ECLAccountInterface createAccount(ECLAccountListener listener, ECLDispatcher dispatcher) {
        for (AccountCreator accountCreator : accountCreators) {
            ECLAccountInterface account = accountCreator.createAccountIfAppropriate(listener, dispatcher, ECLPaymentGatewayType.Converge);
            if (account != null) {
                return account;
            }
        }
        return null;
    }

    /**
     * The host platform's Base64 and bitmap decoders, and the store-and-forward factory the app may set.
     */
    public static class CommerceFactories {
        private final Base64 base64 = new Base64();
        private final BitmapFactory bitmapFactory = new BitmapFactory();
        private volatile ECLStoreAndForwardFactoryInterface storeAndForward;

        CommerceFactories() {
        }

        public Base64 getBase64() {
            return base64;
        }

        public BitmapFactory getBitmapFactory() {
            return bitmapFactory;
        }

        /**
         * @return the store-and-forward factory, null (no store-and-forward) unless set
         */
        public ECLStoreAndForwardFactoryInterface getStoreAndForward() {
            return storeAndForward;
        }

        /**
         * Sets the factory that accounts created afterwards (or reinitialized) build their
         * store-and-forward engine with.
         */
        public void setStoreAndForward(ECLStoreAndForwardFactoryInterface storeAndForward) {
            this.storeAndForward = storeAndForward;
        }
    }
}
