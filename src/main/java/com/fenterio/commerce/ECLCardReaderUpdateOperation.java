package com.fenterio.commerce;

/**
 * The phase a card reader key update is in.
 */
public enum ECLCardReaderUpdateOperation {
    CLEARING_KEYS,
    LOADING_KEYS
}
