package com.fenterio.commerce;

/**
 * EMV helpers.
 */
final class EmvUtil {
    private EmvUtil() {
    }

    /**
     * Turns the 3-byte CVM Results (tag 9F34, six hex digits, e.g. "1E0300") into the
     * verification method it reports: "PIN", "SIGNATURE", "PIN_AND_SIGNATURE", "NONE" (no CVM
     * required or performed), "FAILED" (CVM processing failed or the method's result byte says
     * failed) or "UNKNOWN" (a method code this table does not know). The condition byte is not
     * part of the answer. Null or blank gives null; text that is not six hex digits, such as an
     * already converted value, is returned trimmed and unchanged.
     */
    static String convertCvmr(String cvmResults) {
        if (cvmResults == null || cvmResults.trim().isEmpty()) {
            return null;
        }
        final String value = cvmResults.trim();
        if (!value.matches("[0-9A-Fa-f]{6}")) {
            return value;
        }
        final int method = Integer.parseInt(value.substring(0, 2), 16) & 0x3F;
        final int result = Integer.parseInt(value.substring(4, 6), 16);
        if (method == 0x00 || result == 0x01) {
            return "FAILED";
        }
        switch (method) {
            case 0x01:
            case 0x02:
            case 0x04:
                return "PIN";
            case 0x03:
            case 0x05:
                return "PIN_AND_SIGNATURE";
            case 0x1E:
                return "SIGNATURE";
            case 0x1F:
            case 0x3F:
                return "NONE";
            default:
                return "UNKNOWN";
        }
    }
}
