package com.fenterio.commerce.datatype;

/**
 * Status of the terminal as the gateway reports it in vm_status.
 */
public enum ECLTerminalStatus {
    UNKNOWN,
    ACTIVE,
    INACTIVE;

    /**
     * Accepts the name or its first letter (A, I), ignoring case; anything else gives UNKNOWN.
     */
    public static ECLTerminalStatus getTerminalStatusFromString(String text) {
        if (!ECLStringUtil.isNullOrEmpty(text, true)) {
            String trimmed = text.trim();
            for (ECLTerminalStatus status : values()) {
                if (status != UNKNOWN && (trimmed.equalsIgnoreCase(status.name()) || trimmed.equalsIgnoreCase(status.name().substring(0, 1)))) {
                    return status;
                }
            }
        }
        return UNKNOWN;
    }
}
