package com.fenterio.commerce;

/**
 * A credential to set on an account. Converge accounts support none: setCredential always fails
 * with ECLOperationNotSupported and getCredential returns null.
 */
public class ECLAccountCredential {
}
