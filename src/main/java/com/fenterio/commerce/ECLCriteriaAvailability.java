package com.fenterio.commerce;

/**
 * Whether a search criterion can be used with this gateway.
 */
public enum ECLCriteriaAvailability {
    NEVER,
    OPTIONAL
}
