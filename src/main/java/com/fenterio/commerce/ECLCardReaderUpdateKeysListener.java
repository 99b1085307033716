package com.fenterio.commerce;

/**
 * Receives the progress and the result of a key update on a card reader.
 */
public interface ECLCardReaderUpdateKeysListener {

    void updateKeysPercentComplete(int percentComplete, ECLCardReaderUpdateOperation currentOperation);

    void deviceOperationProgress(ECLDeviceInterface device, ECLTransactionProgress progress);

    void deviceOperationError(ECLDeviceInterface device, ECCError error);

    /**
     * @param result an ECLCardReaderKeysResult
     */
    void deviceOperationCompleted(ECLDeviceInterface device, Object result);
}
