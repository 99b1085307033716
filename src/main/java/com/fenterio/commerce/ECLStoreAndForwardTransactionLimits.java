/*
 * Holds the gateway's store-and-forward limits as values set once by code in this package and read
 * publicly afterwards. The constructor and setters are package-private, so callers outside the
 * package can only read the limits. Fields start at zero or null until their setters run, so a
 * limit that was never set reads as zero rather than as absent.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLPinlessDebitPreference;

/**
 * The limits the gateway sets for transactions stored while it cannot be reached. Amounts are in
 * minor units of the account currency.
 */
public class ECLStoreAndForwardTransactionLimits {
    /**
     * The minimum and maximum delays are both in milliseconds, and the setters store each as given
     * without checking that the minimum does not exceed the maximum.
     */
    private int minimumMillisecondDelayBetweenTransactions;
    private int maximumMillisecondDelayBetweenTransactions;
    /**
     * The amount is in minor units, so in a two-decimal currency a stored value of 2500 means
     * 25.00.
     */
    private long maximumIndividualTransactionAmount;
    /**
     * This is a cap on the sum of all stored, not yet processed amounts, not on any single one;
     * long keeps large totals from overflowing.
     */
    private long maximumTotalUnprocessedTransactionAmount;
    /**
     * This is a count of transactions, separate from the amount caps, so either limit can be
     * reached first.
     */
    private int maximumTotalUnprocessedTransactionCount;
    private int purgeDayLimit;
    private int purgeDayLimitForSuccessfulTransactions;
    /**
     * This keeps its own pinless debit preference, independent of the one held by the terminal
     * configuration.
     */
    private ECLPinlessDebitPreference pinlessDebitPreference;

    /**
     * Package-private, so only code in this package creates limit sets.
     */
    ECLStoreAndForwardTransactionLimits() {
    }

    public int getMinimumMillisecondDelayBetweenTransactions() { return minimumMillisecondDelayBetweenTransactions; }
    void setMinimumMillisecondDelayBetweenTransactions(int value) { this.minimumMillisecondDelayBetweenTransactions = value; }

    public int getMaximumMillisecondDelayBetweenTransactions() { return maximumMillisecondDelayBetweenTransactions; }
    void setMaximumMillisecondDelayBetweenTransactions(int value) { this.maximumMillisecondDelayBetweenTransactions = value; }

    public long getMaximumIndividualTransactionAmount() { return maximumIndividualTransactionAmount; }
    void setMaximumIndividualTransactionAmount(long value) { this.maximumIndividualTransactionAmount = value; }

    public long getMaximumTotalUnprocessedTransactionAmount() { return maximumTotalUnprocessedTransactionAmount; }
    void setMaximumTotalUnprocessedTransactionAmount(long value) { this.maximumTotalUnprocessedTransactionAmount = value; }

    public int getMaximumTotalUnprocessedTransactionCount() { return maximumTotalUnprocessedTransactionCount; }
    void setMaximumTotalUnprocessedTransactionCount(int value) { this.maximumTotalUnprocessedTransactionCount = value; }

    /**
     * @return the days after which an unprocessed stored transaction is dropped
     */
    public int getPurgeDayLimit() { return purgeDayLimit; }
    void setPurgeDayLimit(int value) { this.purgeDayLimit = value; }

    /**
     * @return the days after which a processed stored transaction is dropped
     */
    public int getPurgeDayLimitForSuccessfulTransactions() { return purgeDayLimitForSuccessfulTransactions; }
    void setPurgeDayLimitForSuccessfulTransactions(int value) { this.purgeDayLimitForSuccessfulTransactions = value; }

    public ECLPinlessDebitPreference getPinlessDebitPreference() { return pinlessDebitPreference; }
    void setPinlessDebitPreference(ECLPinlessDebitPreference value) { this.pinlessDebitPreference = value; }
}
