/*
 * Wraps one transaction and reports whether it still needs a tax, discount or gratuity amount.
 * Each question can be hidden by a package-set skip flag.
 */
package com.fenterio.commerce;

/**
 * The amounts the app must still supply for a transaction. A skipped item is never required.
 */
public class TransactionRequirements {
    private final Transaction transaction;
    /**
     * All three flags start false, so the transaction's own answers pass through until a flag is
     * set.
     */
    private boolean skipDiscount;
    private boolean skipTax;
    private boolean skipGratuity;

    TransactionRequirements(Transaction transaction) {
        this.transaction = transaction;
    }

    void setSkipDiscount(boolean skip) {
        skipDiscount = skip;
    }

    void setSkipTax(boolean skip) {
        skipTax = skip;
    }

    void setSkipGratuity(boolean skip) {
        skipGratuity = skip;
    }

    public boolean isTaxRequired() {
        // With skipTax set to true, this returns false and transaction.isTaxRequired is never
        // called. The same pattern holds for discount and gratuity below.
        return !skipTax && transaction.isTaxRequired();
    }

    public boolean isDiscountRequired() {
        return !skipDiscount && transaction.isDiscountRequired();
    }

    public boolean isGratuityRequired() {
        return !skipGratuity && transaction.isGratuityRequired();
    }
}
