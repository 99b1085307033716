package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLMposAcceptanceDeviceMode;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLTrackDataFormat;

/**
 * Card data read by a card reader, with how it was read and what the reader can do. Built with
 * the builder of a subclass; the track data format and the POS entry capability are required.
 */
public abstract class ECLCardData {
    ECLCardEntryType source;
    ECLTrackDataFormat trackDataFormat;
    ECLPosEntryCapability posEntryCapability;
    ECLPosEntryMode posEntryMode = ECLPosEntryMode.UNSET;
    ECLCardReaderPinEntryCapability pinEntryCapability = ECLCardReaderPinEntryCapability.UNKNOWN;
    ECLMposAcceptanceDeviceMode mposAcceptanceDevice = ECLMposAcceptanceDeviceMode.UNSET;
    ECLAccountType accountType = ECLAccountType.UNSET;

    ECLCardData() {
    }

    public ECLCardEntryType getSource() {
        return source;
    }

    public ECLTrackDataFormat getTrackDataFormat() {
        return trackDataFormat;
    }

    public ECLPosEntryCapability getPosEntryCapability() {
        return posEntryCapability;
    }

    public ECLPosEntryMode getPosEntryMode() {
        return posEntryMode;
    }

    public ECLCardReaderPinEntryCapability getPinEntryCapability() {
        return pinEntryCapability;
    }

    public ECLMposAcceptanceDeviceMode getMposAcceptanceDevice() {
        return mposAcceptanceDevice;
    }

    /**
     * The debit account drawn on. UNSET when not applicable; UNKNOWN when the cardholder still has
     * to choose, which the app then does with setAccountType.
     */
    public ECLAccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(ECLAccountType accountType) {
        this.accountType = (accountType == null) ? ECLAccountType.UNSET : accountType;
    }

    /**
     * Sets the values every kind of card data has.
     */
    public abstract static class Builder<B extends Builder<B, D>, D extends ECLCardData> {
        final D data;

        Builder(D data) {
            this.data = data;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B source(ECLCardEntryType source) {
            data.source = source;
            return self();
        }

        public B trackDataFormat(ECLTrackDataFormat trackDataFormat) {
            data.trackDataFormat = trackDataFormat;
            return self();
        }

        public B posEntryCapability(ECLPosEntryCapability posEntryCapability) {
            data.posEntryCapability = posEntryCapability;
            return self();
        }

        public B posEntryMode(ECLPosEntryMode posEntryMode) {
            data.posEntryMode = posEntryMode;
            return self();
        }

        public B pinEntryCapability(ECLCardReaderPinEntryCapability pinEntryCapability) {
            data.pinEntryCapability = pinEntryCapability;
            return self();
        }

        public B mposAcceptanceDevice(ECLMposAcceptanceDeviceMode mposAcceptanceDevice) {
            data.mposAcceptanceDevice = mposAcceptanceDevice;
            return self();
        }

        public B accountType(ECLAccountType accountType) {
            data.setAccountType(accountType);
            return self();
        }

        /**
         * @throws IllegalStateException without a track data format or a POS entry capability
         */
        public D build() {
            if (data.trackDataFormat == null || data.posEntryCapability == null) {
                throw new IllegalStateException("track data format and POS entry capability are required");
            }
            return data;
        }
    }
}
