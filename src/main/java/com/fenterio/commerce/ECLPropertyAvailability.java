package com.fenterio.commerce;

/**
 * When a search result property is filled in: never, by any search, or only by a search for one
 * transaction identifier.
 */
public enum ECLPropertyAvailability {
    NEVER,
    SEARCH,
    TRANSACTION_IDENTIFIER_SEARCH
}
