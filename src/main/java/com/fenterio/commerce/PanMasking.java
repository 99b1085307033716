package com.fenterio.commerce;

/**
 * Masks card numbers for display and logs.
 */
final class PanMasking {
    private static final int VISIBLE_DIGITS = 4;

    private PanMasking() {
    }

    /**
     * Replaces every digit except the last four digits with '*'. Other characters (spaces,
     * dashes, mask characters already present) stay where they are, so "4111 1111 1111 1111"
     * gives "**** **** **** 1111" and "411111******1111" gives "************1111". Null gives
     * null.
     */
    static String maskPan(String pan) {
        if (pan == null) {
            return null;
        }
        final char[] chars = pan.toCharArray();
        int digitsSeen = 0;
        for (int i = chars.length - 1; i >= 0; i--) {
            if (Character.isDigit(chars[i]) && ++digitsSeen > VISIBLE_DIGITS) {
                chars[i] = '*';
            }
        }
        return new String(chars);
    }
}
