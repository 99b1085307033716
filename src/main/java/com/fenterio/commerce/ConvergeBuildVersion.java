/*
 * Reads the build version once, when the class is first loaded, from a properties resource on the
 * class path. Every caller then gets that cached string, and any failure gives the fallback text
 * instead of an exception.
 */
package com.fenterio.commerce;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The version of this build, read from the converge-build.properties resource that the build
 * fills in.
 */
class ConvergeBuildVersion {
    private static final String RESOURCE = "/com/fenterio/commerce/converge-build.properties";
    private static final String UNKNOWN = "unknown";
    private static final String version = load();

    static String getVersion() {
        return version;
    }

    private static String load() {
        try (InputStream in = ConvergeBuildVersion.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                return UNKNOWN;
            }
            Properties properties = new Properties();
            properties.load(in);
            // A resource that lacks the version key also yields the fallback text.
            return properties.getProperty("version", UNKNOWN);
        } catch (IOException e) {
            return UNKNOWN;
        }
    }
}
