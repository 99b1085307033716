/*
 * Holds the identity, software versions, usage counters, entry modes and EMV ability that a card
 * reader reports. Instances are made only through the nested Builder. The Builder writes into a
 * single object and build hands back that same object. The getters therefore return whatever the
 * builder last set, and any string or counter never set stays null.
 */
package com.fenterio.commerce;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a card reader reports about itself. Card requests send these values as device audit data.
 */
public class ECLCardReaderAttributes {
    /**
     * Each string is null until its builder method runs. No format is checked, including
     * manufactureDate.
     */
    private String fenterioConfigVersion;
    private String serialNumber;
    private String name;
    private String model;
    private String manufacturer;
    private String manufactureDate;
    private String paymentAppName;
    private String paymentAppVersion;
    private String osVersion;
    private String sdkVersion;
    private String securityModuleVersion;
    /**
     * The counters are Integer so that null can mean not reported, while the builder takes int. A
     * count set to 0 reads back as 0, not null.
     */
    private Integer countMsrSwipes;
    private Integer countBadTrack1Reads;
    private Integer countBadTrack2Reads;
    private Integer countBadTrack3Reads;
    private Integer countSignatures;
    private Integer countReboots;
    /**
     * Starts as the shared empty list, so getEntryModes has a list to return even if the builder
     * never sets one.
     */
    private List<ECLCardEntryType> entryModes = Collections.emptyList();
    private boolean emvCardReader;

    /**
     * Package-private, so code outside the package gets instances only through Builder.
     */
    ECLCardReaderAttributes() {
    }

    public String getFenterioConfigVersion() { return fenterioConfigVersion; }

    public String getSerialNumber() { return serialNumber; }

    public String getName() { return name; }

    public String getModel() { return model; }

    public String getManufacturer() { return manufacturer; }

    public String getManufactureDate() { return manufactureDate; }

    public String getPaymentAppName() { return paymentAppName; }

    public String getPaymentAppVersion() { return paymentAppVersion; }

    public String getOsVersion() { return osVersion; }

    public String getSdkVersion() { return sdkVersion; }

    public String getSecurityModuleVersion() { return securityModuleVersion; }

    public Integer getCountMsrSwipes() { return countMsrSwipes; }

    public Integer getCountBadTrack1Reads() { return countBadTrack1Reads; }

    public Integer getCountBadTrack2Reads() { return countBadTrack2Reads; }

    public Integer getCountBadTrack3Reads() { return countBadTrack3Reads; }

    public Integer getCountSignatures() { return countSignatures; }

    public Integer getCountReboots() { return countReboots; }

    /**
     * The ways the reader can take a card; never null.
     */
    public List<ECLCardEntryType> getEntryModes() { return entryModes; }

    public boolean isEmvCardReader() { return emvCardReader; }

    public static class Builder {
        /**
         * Each builder owns one instance and every setter writes straight into it. Setters called
         * after build still change the object build returned.
         */
        private final ECLCardReaderAttributes a = new ECLCardReaderAttributes();

        public Builder fenterioConfigVersion(String v) { a.fenterioConfigVersion = v; return this; }

        public Builder serialNumber(String v) { a.serialNumber = v; return this; }

        public Builder name(String v) { a.name = v; return this; }

        public Builder model(String v) { a.model = v; return this; }

        public Builder manufacturer(String v) { a.manufacturer = v; return this; }

        public Builder manufactureDate(String v) { a.manufactureDate = v; return this; }

        public Builder paymentAppName(String v) { a.paymentAppName = v; return this; }

        public Builder paymentAppVersion(String v) { a.paymentAppVersion = v; return this; }

        public Builder osVersion(String v) { a.osVersion = v; return this; }

        public Builder sdkVersion(String v) { a.sdkVersion = v; return this; }

        public Builder securityModuleVersion(String v) { a.securityModuleVersion = v; return this; }

        public Builder countMsrSwipes(int v) { a.countMsrSwipes = v; return this; }

        /**
         * Sets all three bad-read counters at once; there is no setter for a single track.
         */
        public Builder countBadTrackReads(int track1, int track2, int track3) {
            a.countBadTrack1Reads = track1;
            a.countBadTrack2Reads = track2;
            a.countBadTrack3Reads = track3;
            return this;
        }

        public Builder countSignatures(int v) { a.countSignatures = v; return this; }

        public Builder countReboots(int v) { a.countReboots = v; return this; }

        public Builder entryModes(List<ECLCardEntryType> v) {
            // The caller's list is copied into an unmodifiable list. Later changes to the caller's
            // list do not reach these attributes, and callers of getEntryModes cannot modify it. A
            // null argument becomes the empty list. Duplicates and null elements are kept as
            // given.
            a.entryModes = (v == null) ? Collections.<ECLCardEntryType>emptyList() : Collections.unmodifiableList(new ArrayList<>(v));
            return this;
        }

        public Builder emvCardReader(boolean v) { a.emvCardReader = v; return this; }

        /**
         * No value is required. An empty builder gives null strings, null counters, no entry modes
         * and emvCardReader false.
         */
        public ECLCardReaderAttributes build() { return a; }
    }
}
