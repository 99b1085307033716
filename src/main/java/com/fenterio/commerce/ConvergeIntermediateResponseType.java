/*
 * Lists the intermediate response kinds: NONE or DCC, nothing else.
 */
package com.fenterio.commerce;

public enum ConvergeIntermediateResponseType{

    NONE,
    DCC
}
