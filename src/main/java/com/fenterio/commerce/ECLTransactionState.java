package com.fenterio.commerce;

/**
 * Settlement state of a transaction at the gateway.
 */
public enum ECLTransactionState {
    UNKNOWN,
    /** Settled. */
    COMMITTED,
    /** Open, not yet settled. */
    UNCOMMITTED,
    PARTIALLY_COMMITTED,
    HOLD,
    VOID,
    UNDER_REVIEW,
    FAILED_DUE_TO_PRE_AUTH_RULE,
    FAILED_DUE_TO_POST_AUTH_RULE,
    FAILED_DUE_TO_FRAUD_PREVENTION
}
