package com.fenterio.commerce;

import java.util.List;

/**
 * Receives the result of a session keys retrieval.
 */
public interface ECLAccountRetrieveSessionKeysListener {
    void accountRetrieveSessionKeysDidSucceed(ECLAccountInterface account, List<ECLSessionKey> sessionKeys);

    void accountRetrieveSessionKeysDidFail(ECLAccountInterface account, ECCError error);
}
