package com.fenterio.commerce;

/**
 * The result of a key update on a card reader: how many EMV public keys it now holds and the
 * gateway's date of that key set.
 */
public class ECLCardReaderKeysResult {
    private final int keyCount;
    private final String keyDate;

    public ECLCardReaderKeysResult(int keyCount, String keyDate) {
        this.keyCount = keyCount;
        this.keyDate = keyDate;
    }

    public int getKeyCount() {
        return keyCount;
    }

    public String getKeyDate() {
        return keyDate;
    }
}
