package com.fenterio.commerce.datatype;

import java.math.BigDecimal;

public class ECLStringUtil {

    private ECLStringUtil() {
    }

    /**
     * True for null and "", and with trim also for text of only whitespace.
     */
    public static boolean isNullOrEmpty(String value, boolean trim) {
        return value == null || (trim ? value.trim() : value).isEmpty();
    }

    /**
     * True only for "Y", ignoring case and surrounding whitespace.
     */
    static boolean isYes(String value) {
        return value != null && value.trim().equalsIgnoreCase("Y");
    }

    /**
     * Null for null, blank and unreadable text.
     */
    static BigDecimal parseDecimal(String value) {
        try {
            return isNullOrEmpty(value, true) ? null : new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
