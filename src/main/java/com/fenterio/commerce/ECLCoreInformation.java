package com.fenterio.commerce;

/**
 * Provides information about the core of the SDK.
 */
public class ECLCoreInformation {

    /**
     * Gets the version of the core, which is built together with this module.
     * @return the version string
     */
    public static String getVersion() {
        return ConvergeBuildVersion.getVersion();
    }
}
