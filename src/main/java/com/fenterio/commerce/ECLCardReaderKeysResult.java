package com.fenterio.commerce;

/**
 * The result a card reader reports when it has loaded the EMV public keys of a key update.
 */
public class ECLCardReaderKeysResult {
}
