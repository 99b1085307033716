package com.fenterio.commerce;

/**
 * The app's and the card readers' handle on the account's store-and-forward.
 */
class StoreAndForwardAccount implements ECLStoreAndForwardAccountInterface {
    private final StoreAndForwardStrategy strategy;

    StoreAndForwardAccount(StoreAndForwardStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void processOnline() {
        strategy.processOnline();
    }
}
