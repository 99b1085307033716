package com.fenterio.commerce;

/**
 * Thrown by a request builder when the terminal configuration, its country or its currency is
 * not known yet.
 */
class TerminalConfigurationException extends Exception {
}
