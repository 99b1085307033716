package com.fenterio.commerce;

/**
 * The cardholder's answer to a dynamic currency conversion offer.
 */
public enum ECLDccDecision {
    ACCEPT,
    REJECT
}
