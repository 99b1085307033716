/*
 * Holds how a card transaction ended. It adds card, authorization, balance, address verification,
 * token and DCC values to those inherited from ECLTransactionOutcome. The fields are written only
 * by the nested Builder or by copyCardValues. The Builder fills one instance field by field, and
 * buildBasedOn then fills the inherited part from a parent outcome and returns that same instance.
 * copyCardValues moves the card part from one outcome to another by plain assignment. Any new
 * field needs a getter, a Builder setter and a line in copyCardValues, or copies will drop it.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSignatureOption;

import java.math.BigDecimal;

/**
 * The outcome of a card transaction: the transaction values plus what the gateway reported about
 * the card and the authorization.
 */
public class ECLCardTransactionOutcome extends ECLTransactionOutcome {
    /**
     * Every field starts null, or false for the two booleans, and keeps that value unless a
     * Builder setter or copyCardValues assigns it. Nothing in this class supplies defaults.
     */
    private ECLTransactionState state;
    private ECLResponseCode responseCode;
    private String issuerResponse;
    private String maskPan;
    private String authCode;
    /**
     * Null means the builder never set a scheme. This is not the same as
     * ECLCardTenderScheme.UNKNOWN, which must be set explicitly.
     */
    private ECLCardTenderScheme cardScheme;
    private String cardHoldersFirstName;
    private String cardHoldersLastName;
    private String cardExpirationDate;
    private boolean keyUpdateNeeded;
    private boolean fallback;
    private String token;
    private String tokenExpirationDate;
    private ECLCardEntryType cardEntryType;
    private ECLCardType cardType;
    private ECLAccountType debitAccountType;
    private ECLMoney amountRequested;
    private ECLMoney balanceDue;
    private ECLMoney accountBalance;
    private String transactionLanguage;
    private String avsResponse;
    /**
     * Kept beside the raw avsResponse string and set independently of it. Null here is not the
     * same as ECLAvsResponseCode.UNSET.
     */
    private ECLAvsResponseCode avsResponseCode;
    private ECLSignatureOption signatureOption;
    private String octRefNumber;
    private String transactionLaneNumber;
    private String originalAuthorizationResponseData;
    private String ps2000Data;
    private String referenceNumber;
    /**
     * The four DCC values come from separate setters, and none of them is derived from another
     * here.
     */
    private ECLDccAmount dccAmount;
    private BigDecimal dccConversionRate;
    private BigDecimal dccMarkupPercent;
    private String dccRateProvider;
    private ECCError error;

    /**
     * Package-private, so code outside the package obtains outcomes only from Builder.
     */
    ECLCardTransactionOutcome() {
    }

    /** Copies every value of the given outcome's ECLCardTransactionOutcome part into this one. */
    void copyCardValues(ECLCardTransactionOutcome o) {
        // Plain reference assignment, so mutable values such as ECLMoney, ECLDccAmount and
        // ECCError end up shared by both outcomes rather than duplicated. A null o throws
        // NullPointerException on this first read.
        state = o.state;
        responseCode = o.responseCode;
        issuerResponse = o.issuerResponse;
        maskPan = o.maskPan;
        authCode = o.authCode;
        cardScheme = o.cardScheme;
        cardHoldersFirstName = o.cardHoldersFirstName;
        cardHoldersLastName = o.cardHoldersLastName;
        cardExpirationDate = o.cardExpirationDate;
        keyUpdateNeeded = o.keyUpdateNeeded;
        fallback = o.fallback;
        token = o.token;
        tokenExpirationDate = o.tokenExpirationDate;
        cardEntryType = o.cardEntryType;
        cardType = o.cardType;
        debitAccountType = o.debitAccountType;
        amountRequested = o.amountRequested;
        balanceDue = o.balanceDue;
        accountBalance = o.accountBalance;
        transactionLanguage = o.transactionLanguage;
        avsResponse = o.avsResponse;
        avsResponseCode = o.avsResponseCode;
        signatureOption = o.signatureOption;
        octRefNumber = o.octRefNumber;
        transactionLaneNumber = o.transactionLaneNumber;
        originalAuthorizationResponseData = o.originalAuthorizationResponseData;
        ps2000Data = o.ps2000Data;
        referenceNumber = o.referenceNumber;
        dccAmount = o.dccAmount;
        dccConversionRate = o.dccConversionRate;
        dccMarkupPercent = o.dccMarkupPercent;
        dccRateProvider = o.dccRateProvider;
        // Only the fields declared in this class are copied. This object keeps its own inherited
        // ECLTransactionOutcome values.
        error = o.error;
    }

    /**
     * Each getter returns the stored reference as is, with no defensive copy and no replacement
     * for null.
     */
    public ECLTransactionState getState() { return state; }
    public ECLResponseCode getResponseCode() { return responseCode; }
    public String getIssuerResponse() { return issuerResponse; }
    /** The card number with all but the last four digits masked. */
    public String getMaskPan() { return maskPan; }
    public String getAuthCode() { return authCode; }
    public ECLCardTenderScheme getCardScheme() { return cardScheme; }
    public String getCardHoldersFirstName() { return cardHoldersFirstName; }
    public String getCardHoldersLastName() { return cardHoldersLastName; }
    public String getCardExpirationDate() { return cardExpirationDate; }
    /** True when the gateway asks for the card reader's EMV keys to be updated. */
    public boolean isKeyUpdateNeeded() { return keyUpdateNeeded; }
    /** True when a chip card was swiped after the chip could not be read. */
    public boolean isFallback() { return fallback; }
    public String getToken() { return token; }
    public String getTokenExpirationDate() { return tokenExpirationDate; }
    public ECLCardEntryType getCardEntryType() { return cardEntryType; }
    public ECLCardType getCardType() { return cardType; }
    public ECLAccountType getDebitAccountType() { return debitAccountType; }
    public ECLMoney getAmountRequested() { return amountRequested; }
    /** What is left to pay after a partial approval. */
    public ECLMoney getBalanceDue() { return balanceDue; }
    public ECLMoney getAccountBalance() { return accountBalance; }
    public String getTransactionLanguage() { return transactionLanguage; }
    public String getAvsResponse() { return avsResponse; }
    public ECLAvsResponseCode getAvsResponseCode() { return avsResponseCode; }
    public ECLSignatureOption getSignatureOption() { return signatureOption; }
    public String getOctRefNumber() { return octRefNumber; }
    public String getTransactionLaneNumber() { return transactionLaneNumber; }
    public String getOriginalAuthorizationResponseData() { return originalAuthorizationResponseData; }
    public String getPs2000Data() { return ps2000Data; }
    public String getReferenceNumber() { return referenceNumber; }
    public ECLDccAmount getDccAmount() { return dccAmount; }
    public BigDecimal getDccConversionRate() { return dccConversionRate; }
    public BigDecimal getDccMarkupPercent() { return dccMarkupPercent; }
    public String getDccRateProvider() { return dccRateProvider; }
    /** A problem beside an approval, such as a token that could not be generated or stored. */
    public ECCError getError() { return error; }

    public static class Builder {
        /**
         * One outcome per builder. Every setter writes into it directly, and buildBasedOn returns
         * this same object, so setters called afterwards still change that outcome.
         */
        private final ECLCardTransactionOutcome o = new ECLCardTransactionOutcome();

        public Builder state(ECLTransactionState v) { o.state = v; return this; }
        public Builder responseCode(ECLResponseCode v) { o.responseCode = v; return this; }
        public Builder issuerResponse(String v) { o.issuerResponse = v; return this; }
        public Builder maskPan(String v) { o.maskPan = v; return this; }
        public Builder authCode(String v) { o.authCode = v; return this; }
        public Builder cardScheme(ECLCardTenderScheme v) { o.cardScheme = v; return this; }
        public Builder cardHoldersFirstName(String v) { o.cardHoldersFirstName = v; return this; }
        public Builder cardHoldersLastName(String v) { o.cardHoldersLastName = v; return this; }
        public Builder cardExpirationDate(String v) { o.cardExpirationDate = v; return this; }
        public Builder keyUpdateNeeded(boolean v) { o.keyUpdateNeeded = v; return this; }
        /**
         * Despite its name, this sets the fallback flag, which isFallback reads back.
         */
        public Builder isFallback(boolean v) { o.fallback = v; return this; }
        public Builder token(String v) { o.token = v; return this; }
        public Builder tokenExpirationDate(String v) { o.tokenExpirationDate = v; return this; }
        public Builder cardEntryType(ECLCardEntryType v) { o.cardEntryType = v; return this; }
        public Builder cardType(ECLCardType v) { o.cardType = v; return this; }
        public Builder debitAccountType(ECLAccountType v) { o.debitAccountType = v; return this; }
        public Builder amountRequested(ECLMoney v) { o.amountRequested = v; return this; }
        public Builder balanceDue(ECLMoney v) { o.balanceDue = v; return this; }
        public Builder accountBalance(ECLMoney v) { o.accountBalance = v; return this; }
        public Builder transactionLanguage(String v) { o.transactionLanguage = v; return this; }
        public Builder avsResponse(String v) { o.avsResponse = v; return this; }
        public Builder avsResponseCode(ECLAvsResponseCode v) { o.avsResponseCode = v; return this; }
        public Builder signatureOption(ECLSignatureOption v) { o.signatureOption = v; return this; }
        public Builder octRefNumber(String v) { o.octRefNumber = v; return this; }
        public Builder transactionLaneNumber(String v) { o.transactionLaneNumber = v; return this; }
        public Builder originalAuthorizationResponseData(String v) { o.originalAuthorizationResponseData = v; return this; }
        public Builder ps2000Data(String v) { o.ps2000Data = v; return this; }
        public Builder referenceNumber(String v) { o.referenceNumber = v; return this; }
        public Builder dccAmount(ECLDccAmount v) { o.dccAmount = v; return this; }
        /**
         * The BigDecimal is stored as passed in; scale and range are not checked.
         */
        public Builder dccConversionRate(BigDecimal v) { o.dccConversionRate = v; return this; }
        public Builder dccMarkupPercent(BigDecimal v) { o.dccMarkupPercent = v; return this; }
        public Builder dccRateProvider(String v) { o.dccRateProvider = v; return this; }
        public Builder error(ECCError v) { o.error = v; return this; }

        /** The card outcome with every value of parent plus the values given to this builder. */
        public ECLCardTransactionOutcome buildBasedOn(ECLTransactionOutcome parent) {
            // copyTransactionValues, declared on the superclass, fills the inherited part from
            // parent. The card values already set on this builder are private fields of this class
            // and are kept. Calling buildBasedOn again with another parent rewrites the inherited
            // part of the outcome returned earlier.
            o.copyTransactionValues(parent);
            return o;
        }
    }
}
