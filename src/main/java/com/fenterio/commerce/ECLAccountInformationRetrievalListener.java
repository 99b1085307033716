package com.fenterio.commerce;

/**
 * Receives the result of an account information retrieval.
 */
public interface ECLAccountInformationRetrievalListener {
    void accountInformationRetrievalDidSucceed(ECLAccountInterface account, ECLAccountInformation accountInformation);

    /**
     * The gateway could not be reached; the information is the one last retrieved with the same
     * credentials.
     */
    void accountInformationRetrievalDidSucceedFromCache(ECLAccountInterface account, ECLAccountInformation accountInformation);

    void accountInformationRetrievalDidFail(ECLAccountInterface account, ECCError error);
}
