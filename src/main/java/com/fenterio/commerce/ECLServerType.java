package com.fenterio.commerce;

/**
 * The gateway servers an account can talk to. Public servers are reached through the
 * application's proxy; internal and development servers are reached directly.
 */
public enum ECLServerType {
    PROD(false),
    PROD_INTERNAL(true),
    DEMO(false),
    ALPHA(false),
    DEMO_INTERNAL(true),
    IT_ISEC_EXTERNAL(false),
    IT_ISEC_INTERNAL(true),
    IT_AFE_INTERNAL(true),
    IT_AFE_EXTERNAL(false),
    UAT(true),
    UAT_EXTERNAL(false),
    DEV(true),
    CI_01(true),
    CI_AFE(true),
    PERF_TEST(true),
    IT_ALPHA_AFE_EXTERNAL(false);

    private final boolean bypassProxy;

    ECLServerType(boolean bypassProxy) {
        this.bypassProxy = bypassProxy;
    }

    /**
     * @return true when requests to this server go directly, not through the proxy
     */
    public boolean shouldBypassProxy() {
        return bypassProxy;
    }
}
