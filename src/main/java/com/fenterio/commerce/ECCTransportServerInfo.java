package com.fenterio.commerce;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The server a Transport posts to, and how to reach it.
 */
interface ECCTransportServerInfo {

    URL getUrl() throws MalformedURLException;

    boolean isExternal();

    /**
     * @return true when requests carry HTTP basic authentication with getUsername and getPassword
     */
    boolean isUsernamePasswordRequired();

    /**
     * @return the HTTP proxy to use, or null to connect directly
     */
    ECLProxyInfo getProxyInfo();

    ECCSensitiveDataInterface getUsername();

    ECCSensitiveDataInterface getPassword();
}
