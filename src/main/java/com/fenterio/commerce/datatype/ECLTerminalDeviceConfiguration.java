package com.fenterio.commerce.datatype;

/**
 * Kind of terminal and its CAT level, reported on every transaction request. Both start UNSET.
 */
public class ECLTerminalDeviceConfiguration {

    private ECLTerminalDeviceType deviceType = ECLTerminalDeviceType.UNSET;
    private ECLCatLevelIndicator catLevelIndicator = ECLCatLevelIndicator.UNSET;

    public ECLTerminalDeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(ECLTerminalDeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public ECLCatLevelIndicator getCatLevelIndicator() {
        return catLevelIndicator;
    }

    public void setCatLevelIndicator(ECLCatLevelIndicator catLevelIndicator) {
        this.catLevelIndicator = catLevelIndicator;
    }
}
