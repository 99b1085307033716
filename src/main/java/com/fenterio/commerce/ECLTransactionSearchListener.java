package com.fenterio.commerce;

import java.util.List;

/**
 * Receives the result of a transaction search.
 */
public interface ECLTransactionSearchListener {
    /**
     * @param referenceTokenForNextPage the token of the next page of results, null when there is none
     */
    void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface criteria, String referenceTokenForNextPage, List<ECLTransactionSearchResult> results);

    void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface criteria, ECCError error);
}
