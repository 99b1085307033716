/*
 * Holds a fixed proxy host and port; the constructor stores both as given, without checking for a
 * null host or a valid port range.
 */
package com.fenterio.commerce;

/**
 * An HTTP proxy the SDK connects through.
 */
public class ECLProxyInfo {
    private final String host;
    private final int port;

    public ECLProxyInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
