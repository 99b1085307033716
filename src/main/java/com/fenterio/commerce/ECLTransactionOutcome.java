/*
 * Holds the result of one processed transaction as handed to the app. A Builder writes straight
 * into a single instance, and build() returns that same instance with nothing copied. Once built,
 * only the two signature members can be changed through public setters. Code in this package can
 * also reach authorizationResult directly and can load every value from another outcome with
 * copyTransactionValues.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationMode;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.Date;

/**
 * The result of a processed transaction as reported to the app. Card, EMV and settlement
 * outcomes extend it.
 */
public class ECLTransactionOutcome {
    /**
     * Package-private, unlike the other fields, so code in this package can read or write it
     * without going through the Builder.
     */
    ECLTransactionAuthorizationResult authorizationResult;
    private ECLTransactionAuthorizationMode authorizationMode;
    private String identifier;
    private String merchantTransactionReference;
    private String clientTransactionIdentifier;
    private String note;
    private Date date;
    private ECLTenderType tenderType;
    private String invoiceNumber;
    private ECLTransactionType transactionType;
    private ECLMoney amountAuthorized;
    private ECLMoney baseAmount;
    private Long requestedSurchargeAmount;
    private ECLMoney surchargeAmount;
    private ECLMoney serviceFeeAmount;
    private String serviceFeeTransactionId;
    private String serviceFeeTransactionApprovalCode;
    private Date serviceFeeTransactionDate;
    private ECLMoney tipAmount;
    /**
     * Starts false, and signatureError starts null, because the Builder has no setter for either;
     * only setSignatureSent and setSignatureError change them after build.
     */
    private boolean signatureSent;
    private ECCError signatureError;

    /**
     * Package-private, so code outside this package gets instances from Builder rather than from a
     * constructor call.
     */
    ECLTransactionOutcome() {
    }

    /** Copies every value of the given outcome's ECLTransactionOutcome part into this one. */
    void copyTransactionValues(ECLTransactionOutcome o) {
        // Copies references, not objects: the Date and ECLMoney instances end up shared with o, so
        // mutating one of those Dates later shows in both outcomes. The signature state is copied
        // as well. A null o throws NullPointerException on this first read.
        authorizationResult = o.authorizationResult;
        authorizationMode = o.authorizationMode;
        identifier = o.identifier;
        merchantTransactionReference = o.merchantTransactionReference;
        clientTransactionIdentifier = o.clientTransactionIdentifier;
        note = o.note;
        date = o.date;
        tenderType = o.tenderType;
        invoiceNumber = o.invoiceNumber;
        transactionType = o.transactionType;
        amountAuthorized = o.amountAuthorized;
        baseAmount = o.baseAmount;
        requestedSurchargeAmount = o.requestedSurchargeAmount;
        surchargeAmount = o.surchargeAmount;
        serviceFeeAmount = o.serviceFeeAmount;
        serviceFeeTransactionId = o.serviceFeeTransactionId;
        serviceFeeTransactionApprovalCode = o.serviceFeeTransactionApprovalCode;
        serviceFeeTransactionDate = o.serviceFeeTransactionDate;
        tipAmount = o.tipAmount;
        signatureSent = o.signatureSent;
        signatureError = o.signatureError;
    }

    public ECLTransactionAuthorizationResult getAuthorizationResult() { return authorizationResult; }
    public ECLTransactionAuthorizationMode getAuthorizationMode() { return authorizationMode; }
    /** The gateway's transaction identifier. */
    public String getIdentifier() { return identifier; }
    public String getMerchantTransactionReference() { return merchantTransactionReference; }
    public String getClientTransactionIdentifier() { return clientTransactionIdentifier; }
    public String getNote() { return note; }
    public Date getDate() { return date; }
    public ECLTenderType getTenderType() { return tenderType; }
    public String getInvoiceNumber() { return invoiceNumber; }
    public ECLTransactionType getTransactionType() { return transactionType; }
    public ECLMoney getAmountAuthorized() { return amountAuthorized; }
    public ECLMoney getBaseAmount() { return baseAmount; }
    /** The surcharge the transaction asked for, in minor units; null when none was asked for. */
    public Long getRequestedSurchargeAmount() { return requestedSurchargeAmount; }
    /** The surcharge as the gateway reported it; null when it reported none. */
    public ECLMoney getSurchargeAmount() { return surchargeAmount; }
    public ECLMoney getServiceFeeAmount() { return serviceFeeAmount; }
    public String getServiceFeeTransactionId() { return serviceFeeTransactionId; }
    public String getServiceFeeTransactionApprovalCode() { return serviceFeeTransactionApprovalCode; }
    public Date getServiceFeeTransactionDate() { return serviceFeeTransactionDate; }
    public ECLMoney getTipAmount() { return tipAmount; }
    /** True once the signature upload for this outcome has ended, whether or not it failed. */
    public boolean isSignatureSent() { return signatureSent; }
    /** Why the signature upload failed; null when it did not fail. */
    public ECCError getSignatureError() { return signatureError; }

    /**
     * These are the only public mutators. They are plain field writes with no synchronization, so
     * a value written on one thread is not guaranteed to be visible to a reader on another thread
     * unless the caller orders the two.
     */
    public void setSignatureSent(boolean signatureSent) {
        this.signatureSent = signatureSent;
    }

    public void setSignatureError(ECCError signatureError) {
        this.signatureError = signatureError;
    }

    public static class Builder {
        /**
         * This is the one instance this builder fills, and build() returns it as is. Setters
         * called after build() therefore still change the returned outcome, and a second build()
         * returns the same object.
         */
        private final ECLTransactionOutcome o = new ECLTransactionOutcome();

        /**
         * Each setter overwrites its field without checks. A null is stored as given, and a
         * repeated call keeps only the last value.
         */
        public Builder authorizationResult(ECLTransactionAuthorizationResult v) { o.authorizationResult = v; return this; }
        public Builder authorizationMode(ECLTransactionAuthorizationMode v) { o.authorizationMode = v; return this; }
        public Builder identifier(String v) { o.identifier = v; return this; }
        public Builder merchantTransactionReference(String v) { o.merchantTransactionReference = v; return this; }
        public Builder clientTransactionIdentifier(String v) { o.clientTransactionIdentifier = v; return this; }
        public Builder note(String v) { o.note = v; return this; }
        public Builder date(Date v) { o.date = v; return this; }
        public Builder tenderType(ECLTenderType v) { o.tenderType = v; return this; }
        public Builder invoiceNumber(String v) { o.invoiceNumber = v; return this; }
        public Builder transactionType(ECLTransactionType v) { o.transactionType = v; return this; }
        public Builder amountAuthorized(ECLMoney v) { o.amountAuthorized = v; return this; }
        public Builder baseAmount(ECLMoney v) { o.baseAmount = v; return this; }
        public Builder serviceFeeAmount(ECLMoney v) { o.serviceFeeAmount = v; return this; }
        public Builder serviceFeeTransactionId(String v) { o.serviceFeeTransactionId = v; return this; }
        public Builder serviceFeeTransactionApprovalCode(String v) { o.serviceFeeTransactionApprovalCode = v; return this; }
        public Builder serviceFeeTransactionDate(Date v) { o.serviceFeeTransactionDate = v; return this; }
        public Builder tipAmount(ECLMoney v) { o.tipAmount = v; return this; }

        /**
         * requested is the surcharge the transaction asked for in minor units (null when none);
         * reported is the surcharge the gateway reported.
         */
        public Builder surchargeAmount(Long requested, ECLMoney reported) {
            // Both surcharge values are set in one call. For example, requested null with a
            // non-null reported gives getRequestedSurchargeAmount() null while
            // getSurchargeAmount() is not null.
            o.requestedSurchargeAmount = requested;
            o.surchargeAmount = reported;
            return this;
        }

        /**
         * Does no validation. A builder on which no setter was called yields an outcome whose
         * references are all null and whose signatureSent is false.
         */
        public ECLTransactionOutcome build() {
            return o;
        }
    }
}
