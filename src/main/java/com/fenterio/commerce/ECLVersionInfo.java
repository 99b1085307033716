/*
 * An immutable name and version pair, set once by the constructor and returned as given, null
 * included.
 */
package com.fenterio.commerce;

/**
 * The name and version of a component.
 */
public class ECLVersionInfo {
    private final String name;
    private final String version;

    public ECLVersionInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
