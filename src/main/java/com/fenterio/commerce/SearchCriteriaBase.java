/*
 * Holds the values of a transaction search, plus the availability fields and bit masks that a
 * subclass fills in to say which criteria its gateway supports. The getters and setters only store
 * and return what they are given, with no checks, so any criterion may be null. toString gives a
 * one-line summary for logs.
 */
package com.fenterio.commerce;

import java.util.Date;

/**
 * Search criteria values, and which criteria the gateway supports (set by the subclass).
 */
abstract class SearchCriteriaBase implements ECLTransactionSearchCriteriaInterface {
    /**
     * No code in this class assigns any of these availability fields, so each stays null until a
     * subclass sets it.
     */
    protected ECLCriteriaAvailability mCardTypesAvailability;
    protected ECLCriteriaAvailability mBatchAvailability;
    protected ECLCriteriaAvailability mAuthorizationAvailability;
    protected ECLCriteriaAvailability mTransactionIdAvailability;
    protected ECLCriteriaAvailability mTokenizedCardAvailability;
    protected ECLCriteriaAvailability mCardEntryAvailability;
    protected ECLCriteriaAvailability mLast4DigitsOfCardAvailability;
    protected ECLCriteriaAvailability mFirst6DigitsOfCardAvailability;
    protected ECLCriteriaAvailability mAvsAvailability;
    protected ECLCriteriaAvailability mCvsAvailability;
    protected ECLCriteriaAvailability mFromDateAvailability;
    /**
     * Both masks are plain ints for the subclass to fill; no code in this class reads or writes
     * them.
     */
    protected int supportedFields;
    protected int allFieldsBitMask;

    private String transactionIdentifier;
    /**
     * The reference is stored exactly as passed in, and getCardNumber returns that same object.
     */
    private ECCSensitiveDataInterface cardNumber;
    private String lastFourDigitsOfCardNumber;
    /**
     * from and to are stored separately, and nothing checks that from comes before to or that both
     * are set.
     */
    private Date from;
    private Date to;
    private String merchantTransactionReference;
    private String clientTransactionIdentifier;
    private String note;

    @Override public String getTransactionIdentifier() { return transactionIdentifier; }
    @Override public void setTransactionIdentifier(String transactionIdentifier) { this.transactionIdentifier = transactionIdentifier; }

    @Override public ECCSensitiveDataInterface getCardNumber() { return cardNumber; }
    @Override public void setCardNumber(ECCSensitiveDataInterface cardNumber) { this.cardNumber = cardNumber; }

    @Override public String getLastFourDigitsOfCardNumber() { return lastFourDigitsOfCardNumber; }
    @Override public void setLastFourDigitsOfCardNumber(String lastFourDigits) { this.lastFourDigitsOfCardNumber = lastFourDigits; }

    @Override public Date getFrom() { return from; }
    @Override public void setFrom(Date from) { this.from = from; }

    @Override public Date getTo() { return to; }
    @Override public void setTo(Date to) { this.to = to; }

    @Override public String getMerchantTransactionReference() { return merchantTransactionReference; }
    @Override public void setMerchantTransactionReference(String reference) { this.merchantTransactionReference = reference; }

    @Override public String getClientTransactionIdentifier() { return clientTransactionIdentifier; }
    @Override public void setClientTransactionIdentifier(String identifier) { this.clientTransactionIdentifier = identifier; }

    @Override public String getNote() { return note; }
    @Override public void setNote(String note) { this.note = note; }

    @Override
    public String toString() {
        // The summary leaves out the card number and every availability field. An unset criterion
        // prints as "null", for example "id=null".
        return "SearchCriteria[id=" + transactionIdentifier + ", last4=" + lastFourDigitsOfCardNumber + ", from=" + from + ", to=" + to
                + ", merchantRef=" + merchantTransactionReference + ", clientId=" + clientTransactionIdentifier + ", note=" + note + "]";
    }
}
