package com.fenterio.commerce;

/**
 * Steps reported while a transaction or a card reader key update is in progress.
 */
public enum ECLTransactionProgress {
    DEVICE_KEYS_UPDATE_STARTED,
    DEVICE_KEYS_UPDATE_COMPLETED,
    DEVICE_KEYS_UPDATE_ABORTED,
    TRANSACTION_QUERY_COMPLETE
}
