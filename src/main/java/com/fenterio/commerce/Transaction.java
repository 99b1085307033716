package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;

/**
 * Base of every transaction: its type, the references the app attaches to it, and the values the
 * app may still have to provide before it can be sent.
 */
public abstract class Transaction implements ECLTransactionInterface {
    private final ECLTransactionType type;
    private String invoiceNumber;
    private String merchantTransactionReference;
    private String clientTransactionIdentifier;
    private String transactionLaneNumber;
    private ECLLanguageInformation languageInformation;
    private boolean requireCardReader = true;

    Transaction(ECLTransactionType type) {
        this.type = type;
    }

    @Override
    public ECLTransactionType getType() {
        return type;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getMerchantTransactionReference() {
        return merchantTransactionReference;
    }

    public void setMerchantTransactionReference(String merchantTransactionReference) {
        this.merchantTransactionReference = merchantTransactionReference;
    }

    public String getClientTransactionIdentifier() {
        return clientTransactionIdentifier;
    }

    public void setClientTransactionIdentifier(String clientTransactionIdentifier) {
        this.clientTransactionIdentifier = clientTransactionIdentifier;
    }

    public String getTransactionLaneNumber() {
        return transactionLaneNumber;
    }

    public void setTransactionLaneNumber(String transactionLaneNumber) {
        this.transactionLaneNumber = transactionLaneNumber;
    }

    /**
     * Null means the terminal's default language.
     */
    public ECLLanguageInformation getLanguageInformation() {
        return languageInformation;
    }

    public void setLanguageInformation(ECLLanguageInformation languageInformation) {
        this.languageInformation = languageInformation;
    }

    /**
     * False lets a card transaction go out without card data read by a card reader.
     */
    public boolean requireCardReaderByDefault() {
        return requireCardReader;
    }

    public void setRequireCardReaderByDefault(boolean requireCardReader) {
        this.requireCardReader = requireCardReader;
    }

    /**
     * Null: a transaction carries no credentials of its own, the account's are used.
     */
    BaseCredentials getHostCredentials() {
        return null;
    }

    boolean isTaxRequired() {
        return false;
    }

    boolean isDiscountRequired() {
        return false;
    }

    boolean isGratuityRequired() {
        return false;
    }

    public boolean requiresSpecifyingIsPartialApprovalAllowed() {
        return false;
    }
}
