package com.fenterio.commerce;

/**
 * Holds a secret string. toString() is masked, so the value only leaves through getData().
 */
public class ECCSensitiveData implements ECCSensitiveDataInterface {
    private final String data;

    public ECCSensitiveData(String data) {
        this.data = data;
    }

    @Override
    public int getLength() {
        return data == null ? 0 : data.length();
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "********";
    }
}
