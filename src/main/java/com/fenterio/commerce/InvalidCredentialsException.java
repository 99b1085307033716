package com.fenterio.commerce;

/**
 * Thrown by a request builder when the vendor id, application name or version is missing.
 */
class InvalidCredentialsException extends Exception {
}
