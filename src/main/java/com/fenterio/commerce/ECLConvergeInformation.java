package com.fenterio.commerce;

/**
 * Provides access to information about the internal implementation of the Converge module.
 */
public class ECLConvergeInformation {

    /**
     * Gets the version of the implementation.
     * @return the version string
     */
    public static String getVersion() {
        return ConvergeBuildVersion.getVersion();
    }

    /**
     * Gets the version information of the implementation.
     * @return the implementation version information.
     */
    public static ECLVersionInfo getVersionInfo() {
        // Reports this module under the name "commerce-converge", paired with the build version.
        return new ECLVersionInfo("commerce-converge", getVersion());
    }
}
