package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

/**
 * Creates the store-and-forward engine of an account; set it with
 * {@code ECLCommerce.commerceFactories.setStoreAndForward}.
 */
public interface ECLStoreAndForwardFactoryInterface {
    ECLStoreAndForwardInterface createStoreAndForward(GatewayAdapter gatewayAdapter, ECLStoreAndForwardListener listener, CommerceLogger logger);
}
