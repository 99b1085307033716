/*
 * A three-valued answer: yes, no, or not known.
 */
package com.fenterio.commerce.datatype;

public enum ECLTriState {
    YES,
    NO,
    UNKNOWN
}
