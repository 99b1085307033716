package com.fenterio.commerce;

/**
 * The outcome of an OCT funding transaction: a settlement outcome of its own kind.
 */
public class ECLOctFundingTransactionOutcome extends ECLSettleTransactionOutcome {
    ECLOctFundingTransactionOutcome() {
    }

    public static class Builder {
        /** The OCT funding outcome with every value of parent. */
        public ECLOctFundingTransactionOutcome buildBasedOn(ECLSettleTransactionOutcome parent) {
            final ECLOctFundingTransactionOutcome o = new ECLOctFundingTransactionOutcome();
            o.copyTransactionValues(parent);
            o.copyCardValues(parent);
            o.copySettleValues(parent);
            return o;
        }
    }
}
