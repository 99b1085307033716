package com.fenterio.commerce;

import deckard.content.Context;

/**
 * The app's listener of a Converge account: it supplies the server, the proxy and the credentials,
 * which the account reads again for every request.
 */
public interface ECLConvergeAccountListener extends ECLAccountListener {
    ECLServerType getServerType();

    ECLProxyInfo getProxyInfo();

    ECCSensitiveData getMerchantId(ECLAccountInterface account);

    ECCSensitiveData getUserId(ECLAccountInterface account);

    ECCSensitiveData getPin(ECLAccountInterface account);

    /**
     * @return the partner application id, or null when there is none
     */
    ECCSensitiveData getPartnerAppId(ECLAccountInterface account);

    ECCSensitiveData getVendorId(ECLAccountInterface account);

    ECCSensitiveData getVendorAppName(ECLAccountInterface account);

    ECCSensitiveData getVendorAppVersion(ECLAccountInterface account);

    /**
     * @return the host platform context, or null when there is none
     */
    Context getApplicationContext();
}
