package com.fenterio.commerce;

/**
 * Single-letter entry codes; toString returns the code. fromText ignores case, so "s" gives
 * SWIPED, and null or unknown text throws.
 */
enum CardEntryType {
    SWIPED("S"),
    CHIP("C"),
    CONTACTLESS("P"),
    KEYED("K");

    private final String cardEntryCode;

    private CardEntryType(String text) {
        this.cardEntryCode = text;
    }

    @Override
    public String toString() {
        return this.cardEntryCode;
    }

    /**
     * Translates the string to an enum value.
     *
     * @param text
     * @return CardEntryType from text
     * @throws IllegalArgumentException if not valid value
     */
    public static CardEntryType fromText(String text) throws IllegalArgumentException {
        if (text != null) {
            for (CardEntryType entryType : CardEntryType.values()) {
                if (text.equalsIgnoreCase(entryType.cardEntryCode)) {
                    return entryType;
                }
            }
        }
        throw new IllegalArgumentException("No ConvergeCardEntry constant with text "
                + text + " found");
    }
}
