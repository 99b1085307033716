package com.fenterio.commerce;

/**
 * Searches the transactions the gateway keeps for the account.
 */
public interface ECLHistorianInterface {
    /**
     * @return new, empty search criteria to fill in and pass to {@link #search}
     */
    ECLTransactionSearchCriteriaInterface transactionSearchCriteria();

    /**
     * Cancels the searches still running; their listeners get ECLTransactionSearchCanceled.
     */
    void cancelRequests();

    /**
     * Returns at once; the listener gets the result on a background thread.
     */
    void search(ECLTransactionSearchCriteriaInterface criteria, ECLTransactionSearchListener listener);
}
