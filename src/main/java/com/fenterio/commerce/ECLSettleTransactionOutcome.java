package com.fenterio.commerce;

/**
 * The outcome of a settlement: the card outcome plus the counts and totals that were settled.
 */
public class ECLSettleTransactionOutcome extends ECLCardTransactionOutcome {
    private String settleTransactionCount;
    private ECLMoneySupportingNegativeMoney settleTransactionAmount;
    private String settleGiftCardCount;
    private ECLMoneySupportingNegativeMoney settleGiftCardAmount;

    ECLSettleTransactionOutcome() {
    }

    /** Copies every value of the given outcome's ECLSettleTransactionOutcome part into this one. */
    void copySettleValues(ECLSettleTransactionOutcome o) {
        settleTransactionCount = o.settleTransactionCount;
        settleTransactionAmount = o.settleTransactionAmount;
        settleGiftCardCount = o.settleGiftCardCount;
        settleGiftCardAmount = o.settleGiftCardAmount;
    }

    public String getSettleTransactionCount() { return settleTransactionCount; }
    public ECLMoneySupportingNegativeMoney getSettleTransactionAmount() { return settleTransactionAmount; }
    public String getSettleGiftCardCount() { return settleGiftCardCount; }
    public ECLMoneySupportingNegativeMoney getSettleGiftCardAmount() { return settleGiftCardAmount; }

    public static class Builder {
        private final ECLSettleTransactionOutcome o = new ECLSettleTransactionOutcome();

        public Builder settleTransactionCount(String v) { o.settleTransactionCount = v; return this; }
        public Builder settleTransactionAmount(ECLMoneySupportingNegativeMoney v) { o.settleTransactionAmount = v; return this; }
        public Builder settleGiftCardCount(String v) { o.settleGiftCardCount = v; return this; }
        public Builder settleGiftCardAmount(ECLMoneySupportingNegativeMoney v) { o.settleGiftCardAmount = v; return this; }

        /**
         * The settle outcome with every value of parent (its card values too when it is a card
         * outcome) plus the values given to this builder.
         */
        public ECLSettleTransactionOutcome buildBasedOn(ECLTransactionOutcome parent) {
            o.copyTransactionValues(parent);
            if (parent instanceof ECLCardTransactionOutcome) {
                o.copyCardValues((ECLCardTransactionOutcome) parent);
            }
            return o;
        }
    }
}
