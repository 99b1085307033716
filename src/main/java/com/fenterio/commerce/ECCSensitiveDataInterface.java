package com.fenterio.commerce;

/**
 * A secret value, such as a PIN, a merchant id or a card number, that must not be logged.
 */
public interface ECCSensitiveDataInterface {

    /**
     * @return the number of characters, 0 when there is no value
     */
    int getLength();

    /**
     * @return the clear value
     */
    String getData();
}
