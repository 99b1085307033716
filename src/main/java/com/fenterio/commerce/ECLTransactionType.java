package com.fenterio.commerce;

/**
 * Kind of transaction, with the groupings the processor and the search results rely on.
 */
public enum ECLTransactionType {
    UNKNOWN,
    SALE,
    FORCED_SALE,
    PRE_AUTH,
    PRE_AUTH_INCREMENT,
    PRE_AUTH_COMPLETE,
    PRE_AUTH_DELETE,
    REFUND,
    LINKED_REFUND,
    STANDALONE_REFUND,
    VOID,
    TIP_ADJUST,
    BALANCE_INQUIRY,
    CASH_ADVANCE,
    OCT_FUNDING,
    MONEY_TRANSFER_OCT;

    /** SALE and FORCED_SALE. */
    public static boolean isSale(ECLTransactionType type) {
        return type == SALE || type == FORCED_SALE;
    }

    /** REFUND, LINKED_REFUND and STANDALONE_REFUND. */
    public static boolean isRefund(ECLTransactionType type) {
        return type == REFUND || type == LINKED_REFUND || type == STANDALONE_REFUND;
    }

    /** A sale or a pre-authorization: the types a tip can be adjusted on. */
    public static boolean isSaleOrPreAuth(ECLTransactionType type) {
        return isSale(type) || type == PRE_AUTH;
    }

    /** PRE_AUTH and the types that act on a pre-authorization. */
    public static boolean isPreAuthBased(ECLTransactionType type) {
        return type == PRE_AUTH || type == PRE_AUTH_INCREMENT || type == PRE_AUTH_COMPLETE || type == PRE_AUTH_DELETE;
    }
}
