package com.fenterio.commerce.datatype;

/**
 * Whether a signature is collected. Requests send the lower-case name; the gateway may answer
 * with the name or with Y/N.
 */
public enum ECLSignatureOption {
    UNSET(null),
    REQUIRED("Y"),
    NOT_REQUIRED("N");

    private final String flag;

    ECLSignatureOption(String flag) {
        this.flag = flag;
    }

    /**
     * Null for null or blank text, UNSET for text that is neither a name nor Y/N (case-insensitive).
     */
    public static ECLSignatureOption getSignatureOptionFromString(String text) {
        if (ECLStringUtil.isNullOrEmpty(text, true)) {
            return null;
        }
        String trimmed = text.trim();
        for (ECLSignatureOption option : values()) {
            if (trimmed.equalsIgnoreCase(option.name()) || trimmed.equalsIgnoreCase(option.flag)) {
                return option;
            }
        }
        return UNSET;
    }

    /**
     * True for null and UNSET.
     */
    public static boolean isUnset(ECLSignatureOption value) {
        return value == null || value == UNSET;
    }
}
