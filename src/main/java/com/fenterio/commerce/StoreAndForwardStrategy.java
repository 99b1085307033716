package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTriState;

/**
 * Store-and-forward of the account's processor. A transaction is stored when the gateway could
 * not be reached and the account allows store-and-forward; the stored transactions are replayed
 * once the gateway answers again. It also keeps the last account information and terminal
 * configuration for a start without the gateway.
 */
class StoreAndForwardStrategy implements StoreAndForward {
    private final NoOpStoreAndForward storeAndForward;
    private volatile ECLAccountInformation accountState;
    private volatile ECLAccountInformation cachedAccountInformation;
    private volatile ECLTerminalConfiguration cachedTerminalConfiguration;
    private volatile boolean storedSinceGatewayResponded;

    /**
     * @param storeAndForward a NoOpStoreAndForward or a SafAdapter
     */
    StoreAndForwardStrategy(NoOpStoreAndForward storeAndForward) {
        this.storeAndForward = storeAndForward;
    }

    @Override
    public ECLTransactionOutcome storeTransaction(Transaction transaction, Tender tender, ECCError error) {
        ECLAccountInformation state = accountState;
        if (state == null || state.getIsStoreAndForwardEnabled() != ECLTriState.YES) {
            return null;
        }
        ECLTransactionOutcome outcome = storeAndForward.storeTransaction(transaction, tender);
        if (outcome != null) {
            storedSinceGatewayResponded = true;
        }
        return outcome;
    }

    @Override
    public boolean isReplay() {
        return false;
    }

    @Override
    public void gatewayResponded() {
        if (storedSinceGatewayResponded) {
            processOnline();
        }
    }

    void processOnline() {
        storedSinceGatewayResponded = false;
        storeAndForward.processOnline();
    }

    void attachAccountState(ECLAccountInformation accountState) {
        this.accountState = accountState;
    }

    ECLAccountInformation retrieveCachedAccountInformation() {
        return cachedAccountInformation;
    }

    ECLTerminalConfiguration retrieveCachedTerminalConfiguration() {
        return cachedTerminalConfiguration;
    }

    void cacheAccountInformation(ECLAccountInformation accountInformation) {
        cachedAccountInformation = accountInformation;
    }

    void cacheTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {
        cachedTerminalConfiguration = terminalConfiguration;
    }
}
