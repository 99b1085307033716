package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Looks for a transaction whose reply was lost: the transactions of the last day with the same
 * last four card digits and merchant reference, kept when their amount (and, where the criteria
 * support it, their first six card digits) match. The listener gets the matches, so exactly one
 * match identifies the transaction.
 */
class ConvergeTransactionSearch {
    private static final long SEARCH_WINDOW_MILLIS = 24L * 60 * 60 * 1000;

    private final ECLHistorianInterface historian;
    private final ECLTransactionSearchListener listener;
    private final ECLMoney amount;

    ConvergeTransactionSearch(ECLHistorianInterface historian, ECLTransactionSearchListener listener, ECLMoney amount) {
        this.historian = historian;
        this.listener = listener;
        this.amount = amount;
    }

    /**
     * @param reserved not used, callers pass null
     */
    void searchByCardInfo(Object reserved, String firstSixDigits, String lastFourDigits, String merchantTransactionReference) {
        ECLTransactionSearchCriteriaInterface criteria = historian.transactionSearchCriteria();
        Date now = new Date();
        criteria.setLastFourDigitsOfCardNumber(lastFourDigits);
        criteria.setMerchantTransactionReference(merchantTransactionReference);
        criteria.setFrom(new Date(now.getTime() - SEARCH_WINDOW_MILLIS));
        criteria.setTo(now);
        boolean matchFirstSix = firstSixDigits != null
                && ((SearchCriteriaBase) criteria).mFirst6DigitsOfCardAvailability != ECLCriteriaAvailability.NEVER;

        historian.search(criteria, new ECLTransactionSearchListener() {
            @Override
            public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface searchCriteria, String referenceTokenForNextPage, List<ECLTransactionSearchResult> results) {
                List<ECLTransactionSearchResult> matches = new ArrayList<>();
                if (results != null) {
                    for (ECLTransactionSearchResult result : results) {
                        if (Objects.equals(amount, result.getAmountAuthorized()) && (!matchFirstSix || result.getCardFirstSix() == null || result.getCardFirstSix().equals(firstSixDigits))) {
                            matches.add(result);
                        }
                    }
                }
                listener.transactionSearchDidSucceed(searchCriteria, referenceTokenForNextPage, matches);
            }

            @Override
            public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface searchCriteria, ECCError error) {
                listener.transactionSearchDidFail(searchCriteria, error);
            }
        });
    }
}
