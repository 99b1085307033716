package com.fenterio.commerce;

/**
 * Creates an account for the listener when it belongs to this creator's gateway, else returns null.
 */
interface AccountCreator {
    ECLAccountInterface createAccountIfAppropriate(ECLAccountListener accountListener, ECLDispatcher queue, ECLPaymentGatewayType paymentGatewayType);
}
