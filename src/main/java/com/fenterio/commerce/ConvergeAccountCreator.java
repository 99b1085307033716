/*
 * Decides which account object to build for a listener. Only an ECLConvergeAccountListener gets an
 * account, and any other listener yields null. For that listener the creator first tries to build
 * the ConvergeAccountPlus class by reflection. It falls back to a plain ConvergeAccount when that
 * class cannot be loaded or constructed.
 */
package com.fenterio.commerce;

import java.lang.reflect.Constructor;

/**
 * This is the default creator of accounts. It will evaluate whether there is a
 * plus class available.
 */
class ConvergeAccountCreator implements AccountCreator {

    @Override
    public ECLAccountInterface createAccountIfAppropriate(
            ECLAccountListener accountListener,
            ECLDispatcher queue,
            ECLPaymentGatewayType paymentGatewayType) {

        ECLAccountInterface account = null;

        // Any other listener type leaves the result null, and the payment gateway type plays no
        // part in the choice.
        if (accountListener instanceof ECLConvergeAccountListener) {
            ECLConvergeAccountListener virtualMerchantInfo = (ECLConvergeAccountListener) accountListener;
            ConvergeAccount convergeAccount = createConvergeAccountPlus(virtualMerchantInfo, queue);

            // A null here means the reflective path could not load or build the plus class.
            if (convergeAccount == null) {
                convergeAccount = new ConvergeAccount(virtualMerchantInfo, queue);
            }
            account = convergeAccount;
        }

        return account;
    }

    private ConvergeAccount createConvergeAccountPlus(
            ECLConvergeAccountListener accountListener,
            ECLDispatcher queue) {

        ConvergeAccount convergeAccountPlus = null;

        try {
            String convergeAccountPlusClassName = "com.fenterio.commerce.ConvergeAccountPlus";

            // Passing false loads the class without running its static initializers, and the
            // lookup goes through this class's own loader.
            Class<?> convergeAccountPlusClass = Class.forName(
                    convergeAccountPlusClassName,
                    false,
                    getClass().getClassLoader());

            if (convergeAccountPlusClass != null) {
                // The plus class must declare a constructor taking exactly
                // (ECLConvergeAccountListener, ECLDispatcher) and must extend ConvergeAccount, or
                // the cast below fails.
                Constructor convergeAccountPlusContructor = convergeAccountPlusClass.getDeclaredConstructor(
                        ECLConvergeAccountListener.class,
                        ECLDispatcher.class);

                convergeAccountPlus = (ConvergeAccount) convergeAccountPlusContructor.newInstance(accountListener, queue);
            }
        } catch (Exception e) {
        }

        // Any exception above leaves this null, and the caller then builds the base account. That
        // covers a missing class, a missing constructor, a throwing constructor or a failed cast.
        return convergeAccountPlus;
    }
}
