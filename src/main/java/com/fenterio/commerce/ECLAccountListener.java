package com.fenterio.commerce;

/**
 * The app's listener of an account. The account reports its first account information retrieval,
 * started when it is created, to this listener.
 */
public interface ECLAccountListener extends ECLAccountInformationRetrievalListener {
    /**
     * @return the listener of stored transactions, or null to process without store-and-forward
     */
    ECLStoreAndForwardListener getStoreAndForwardListener();
}
