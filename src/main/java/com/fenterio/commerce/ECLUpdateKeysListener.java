package com.fenterio.commerce;

/**
 * Receives the progress and result of a card reader key update.
 */
public interface ECLUpdateKeysListener {
    void updateKeysProgress(ECLTransactionProgress progress);

    void updateKeysPercentComplete(int percentComplete, ECLCardReaderUpdateOperation currentOperation);

    void updateKeysCompleted();

    void updateKeysFailed(ECCError error);
}
