package com.fenterio.commerce;

/**
 * Given to the app with a DCC offer; the app answers once, and the transaction then continues.
 * A null decision counts as REJECT.
 */
public interface DccDecisionCallback {
    void setDccDecision(ECLTransactionInterface transaction, ECLTenderInterface tender,
            ECLDccEligibilityInfo eligibilityInfo, ECLDccDecision decision);
}
