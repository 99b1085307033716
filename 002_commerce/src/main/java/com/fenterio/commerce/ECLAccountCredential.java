package com.fenterio.commerce;

/**
 * A credential attribute (one of the account's supported credential attributes) and its value.
 */
public class ECLAccountCredential {
    private final String attribute;
    private final ECCSensitiveDataInterface value;

    public ECLAccountCredential(String attribute, ECCSensitiveDataInterface value) {
        this.attribute = attribute;
        this.value = value;
    }

    public String getAttribute() {
        return attribute;
    }

    public ECCSensitiveDataInterface getValue() {
        return value;
    }
}
