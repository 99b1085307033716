package com.fenterio.commerce;

/**
 * A device attached to the terminal, such as a card reader.
 */
public interface ECLDeviceInterface {

    /**
     * Releases the connection to the device.
     */
    void disconnect();
}
