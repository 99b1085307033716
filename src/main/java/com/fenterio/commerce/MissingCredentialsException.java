package com.fenterio.commerce;

/**
 * Thrown by a request builder when the merchant id, user id or PIN is missing.
 */
class MissingCredentialsException extends Exception {
}
