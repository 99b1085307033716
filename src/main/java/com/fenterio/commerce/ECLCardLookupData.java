package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLTrackDataFormat;

/**
 * The card to look up at the gateway (BIN lookup): encrypted track data with its KSN and format,
 * a token, or a clear card number.
 */
public class ECLCardLookupData {
    String ksn;
    String encryptedTrackData;
    ECLTrackDataFormat trackDataFormat;
    ECLPosEntryMode posEntryMode = ECLPosEntryMode.UNSET;
    String token;
    ECCSensitiveDataInterface cardData;

    ECLCardLookupData() {
    }

    public String getKsn() {
        return ksn;
    }

    public String getEncryptedTrackData() {
        return encryptedTrackData;
    }

    public ECLTrackDataFormat getTrackDataFormat() {
        return trackDataFormat;
    }

    public ECLPosEntryMode getPosEntryMode() {
        return posEntryMode;
    }

    public String getToken() {
        return token;
    }

    /**
     * The clear card number, if the card was given that way.
     */
    public ECCSensitiveDataInterface getCardData() {
        return cardData;
    }

    public static class Builder extends AbstractBuilder<ECLCardLookupData.Builder, ECLCardLookupData> {

        public Builder() {
            super(new ECLCardLookupData());
        }
    }

    /**
     * Sets the values every kind of lookup data has.
     */
    public abstract static class AbstractBuilder<B extends AbstractBuilder<B, D>, D extends ECLCardLookupData> {
        final D data;

        AbstractBuilder(D data) {
            this.data = data;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B encryptedTrackData(String encryptedTrackData, String ksn, ECLTrackDataFormat trackDataFormat) {
            data.encryptedTrackData = encryptedTrackData;
            data.ksn = ksn;
            data.trackDataFormat = trackDataFormat;
            return self();
        }

        public B posEntryMode(ECLPosEntryMode posEntryMode) {
            data.posEntryMode = posEntryMode;
            return self();
        }

        public B token(String token) {
            data.token = token;
            return self();
        }

        public B cardData(ECCSensitiveDataInterface cardData) {
            data.cardData = cardData;
            return self();
        }

        public D build() {
            return data;
        }
    }
}
