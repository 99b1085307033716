package com.fenterio.commerce;

/**
 * The updater that keeps each result as the gateway reported it. Subclasses override
 * updateSearchResult for the results they change.
 */
public class ECLTransactionResultUpdaterDefaultImpl implements ECLTransactionResultUpdater {
    @Override
    public void updateSearchResult(ECLTransactionSearchResult searchResult) {
    }
}
