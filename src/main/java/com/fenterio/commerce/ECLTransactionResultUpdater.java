package com.fenterio.commerce;

/**
 * Adjusts each search result after it is built and before it reaches the search listener.
 */
public interface ECLTransactionResultUpdater {
    void updateSearchResult(ECLTransactionSearchResult searchResult);
}
