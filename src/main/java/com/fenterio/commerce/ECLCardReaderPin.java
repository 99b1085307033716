package com.fenterio.commerce;

/**
 * A PIN captured by the card reader: the encrypted PIN block and the key serial number (KSN) it
 * was encrypted under.
 */
public class ECLCardReaderPin {
    private final String pin;
    private final String ksn;

    public ECLCardReaderPin(String pin, String ksn) {
        this.pin = pin;
        this.ksn = ksn;
    }

    /**
     * The encrypted PIN block.
     */
    public String getPin() {
        return pin;
    }

    public String getKsn() {
        return ksn;
    }
}
