package com.fenterio.commerce;

/**
 * Gateway response code of a card transaction, such as "AA" (approved), "AP" (partially approved)
 * or "ND" (not approved).
 */
public class ECLResponseCode {
    private final String code;

    public ECLResponseCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * True for "AA" and "AP", compared trimmed and ignoring case. A null code is not approved.
     */
    public static boolean isApproved(ECLResponseCode responseCode) {
        if (responseCode == null || responseCode.code == null) {
            return false;
        }
        String value = responseCode.code.trim();
        return value.equalsIgnoreCase("AA") || value.equalsIgnoreCase("AP");
    }

    @Override
    public String toString() {
        return code;
    }
}
