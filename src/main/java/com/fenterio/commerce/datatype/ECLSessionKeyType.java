/*
 * Names two session key types as plain constants, with no codes attached.
 */
package com.fenterio.commerce.datatype;

public enum ECLSessionKeyType {
    CANADA_MAC,
    CANADA_PIN
}
