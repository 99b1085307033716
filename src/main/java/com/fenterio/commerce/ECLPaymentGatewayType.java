package com.fenterio.commerce;

/**
 * The payment gateways an account can be created for.
 */
public enum ECLPaymentGatewayType {
    Converge
}
