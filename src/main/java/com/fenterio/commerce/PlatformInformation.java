/*
 * Holds which of two platforms, Android or Windows, applies, through a plain getter and setter.
 */
package com.fenterio.commerce;

public class PlatformInformation {

    public enum Platform{
        ANDROID,
        WINDOWS
    }

    private Platform platform;

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }
}
