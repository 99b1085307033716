package com.fenterio.commerce;

import java.util.Date;
import java.util.List;

/**
 * What a transaction search looks for. A transaction identifier alone selects one transaction;
 * otherwise the card number (or its last four digits) and the date range apply. The references
 * and the note narrow either search.
 */
public interface ECLTransactionSearchCriteriaInterface {
    String getTransactionIdentifier();

    void setTransactionIdentifier(String transactionIdentifier);

    ECCSensitiveDataInterface getCardNumber();

    void setCardNumber(ECCSensitiveDataInterface cardNumber);

    String getLastFourDigitsOfCardNumber();

    void setLastFourDigitsOfCardNumber(String lastFourDigits);

    Date getFrom();

    void setFrom(Date from);

    Date getTo();

    void setTo(Date to);

    String getMerchantTransactionReference();

    void setMerchantTransactionReference(String merchantTransactionReference);

    String getClientTransactionIdentifier();

    void setClientTransactionIdentifier(String clientTransactionIdentifier);

    String getNote();

    void setNote(String note);

    /**
     * @return the transaction types a search may be limited to
     */
    List<ECLTransactionType> getTransactionTypesAvailable();
}
