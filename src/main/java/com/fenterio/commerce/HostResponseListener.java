package com.fenterio.commerce;

/**
 * Receives the results of a card lookup or a card eligibility lookup.
 */
public interface HostResponseListener {
    void onCardEligibilityInfo(ECLCardEligibilityInfo cardEligibilityInfo);

    void onBinLookupResult(ECLBinLookupResult binLookupResult);

    /**
     * The lookup could not be built or sent, was cancelled, or the gateway answered with an error.
     */
    void onLookupFailed(ECCError error);
}
