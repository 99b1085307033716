package com.fenterio.commerce;

import java.util.Date;

/**
 * Encrypted track data of a swiped card (or of a card number keyed in on the reader), with the
 * clear values the reader may show: masked PAN, cardholder names and expiration date. Debit and
 * EBT cards carry the PIN captured by the reader.
 */
public class ECLMagStripeCardData extends ECLCardData {
    private String maskedPan;
    private String encryptedTrack1Data;
    private String encryptedTrack2Data;
    private String encryptedCombineTrackData;
    private String ksn;
    private String firstName;
    private String lastName;
    private Date expirationDate;
    private ECLCardReaderPin cardReaderPin;
    private ECLCardType cardType = ECLCardType.UNKNOWN;
    private boolean fallback;

    ECLMagStripeCardData() {
    }

    /**
     * Masked card number such as 411111******1111.
     */
    public String getMaskedPan() {
        return maskedPan;
    }

    public String getEncryptedTrack1Data() {
        return encryptedTrack1Data;
    }

    public String getEncryptedTrack2Data() {
        return encryptedTrack2Data;
    }

    /**
     * Track 1 and 2 encrypted together, for readers that deliver them as one block.
     */
    public String getEncryptedCombineTrackData() {
        return encryptedCombineTrackData;
    }

    public String getKsn() {
        return ksn;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Date getExpirationDate() {
        return (expirationDate == null) ? null : new Date(expirationDate.getTime());
    }

    public ECLCardReaderPin getCardReaderPin() {
        return cardReaderPin;
    }

    public ECLCardType getCardType() {
        return cardType;
    }

    public void setCardType(ECLCardType cardType) {
        this.cardType = (cardType == null) ? ECLCardType.UNKNOWN : cardType;
    }

    /**
     * True when the card was swiped because its chip could not be read.
     */
    public boolean getFallback() {
        return fallback;
    }

    public static class Builder extends ECLCardData.Builder<ECLMagStripeCardData.Builder, ECLMagStripeCardData> {

        public Builder() {
            super(new ECLMagStripeCardData());
        }

        public Builder maskedPan(String maskedPan) {
            data.maskedPan = maskedPan;
            return this;
        }

        public Builder encryptedTrack1Data(String encryptedTrack1Data) {
            data.encryptedTrack1Data = encryptedTrack1Data;
            return this;
        }

        public Builder encryptedTrack2Data(String encryptedTrack2Data) {
            data.encryptedTrack2Data = encryptedTrack2Data;
            return this;
        }

        public Builder encryptedCombineTrackData(String encryptedCombineTrackData) {
            data.encryptedCombineTrackData = encryptedCombineTrackData;
            return this;
        }

        public Builder ksn(String ksn) {
            data.ksn = ksn;
            return this;
        }

        public Builder name(String firstName, String lastName) {
            data.firstName = firstName;
            data.lastName = lastName;
            return this;
        }

        public Builder expirationDate(Date expirationDate) {
            data.expirationDate = (expirationDate == null) ? null : new Date(expirationDate.getTime());
            return this;
        }

        public Builder cardReaderPin(ECLCardReaderPin cardReaderPin) {
            data.cardReaderPin = cardReaderPin;
            return this;
        }

        public Builder cardType(ECLCardType cardType) {
            data.setCardType(cardType);
            return this;
        }

        public Builder fallback(boolean fallback) {
            data.fallback = fallback;
            return this;
        }
    }
}
