package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSessionKeyType;

/**
 * A session key retrieved from the gateway (Canadian MAC or PIN key).
 */
public class ECLSessionKey {
    private final ECLSessionKeyType sessionKeyType;
    private final ECCSensitiveData keyValue;

    public ECLSessionKey(ECLSessionKeyType sessionKeyType, ECCSensitiveData keyValue) {
        this.sessionKeyType = sessionKeyType;
        this.keyValue = keyValue;
    }

    public ECLSessionKeyType getSessionKeyType() {
        return sessionKeyType;
    }

    public ECCSensitiveData getKeyValue() {
        return keyValue;
    }
}
