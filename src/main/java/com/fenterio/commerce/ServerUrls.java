/*
 * Builds gateway endpoint URLs by appending a fixed path to the base URL that the converge factory
 * reports for a server type. Every method goes through ECLConvergeExtension.Instance, so that
 * factory must be in place before any of them is called.
 */
package com.fenterio.commerce;

import java.net.MalformedURLException;
import java.net.URL;

class ServerUrls
{
    private static final String processXmlPath = "processxml.do";
    private static final String accountXmlPath = "accountxml.do";

    public static boolean isExternalServer(ECLServerType serverType)
    {
        return ECLConvergeExtension.Instance.getConvergeFactory().isServerExternal(serverType);
    }

    private static String getServerBaseUrl(ECLServerType serverType)
    {
        return ECLConvergeExtension.Instance.getConvergeFactory().getServerUrl(serverType);
    }

    public static URL getProcessXmlUrl(ECLServerType serverType) throws MalformedURLException
    {
        return new URL(getProcessXmlUrlAsString(serverType));
    }

    public static String getProcessXmlUrlAsString(ECLServerType serverType)
    {
        // No separator is inserted, so the factory's base URL must already end with "/" for the
        // path to join correctly.
        return getServerBaseUrl(serverType) + processXmlPath;
    }

    public static URL getAccountXmlUrl(ECLServerType serverType) throws MalformedURLException
    {
        // Throws MalformedURLException when the factory's base URL plus the path is not a valid
        // URL.
        return new URL(getServerBaseUrl(serverType) + accountXmlPath);
    }

    public static ECLServerType getServerTypeForUrl(String serverBaseUrl)
    {
        return ECLConvergeExtension.Instance.getConvergeFactory().getServerTypeBasedOnUrl(serverBaseUrl);
    }
}
