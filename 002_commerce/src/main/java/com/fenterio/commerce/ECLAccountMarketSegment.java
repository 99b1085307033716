package com.fenterio.commerce;

/**
 * The market segment of a merchant account, as the gateway identifies it.
 */
public enum ECLAccountMarketSegment {
    UNKNOWN(null),
    RETAIL("1"),
    SERVICE("2"),
    RESTAURANT("3"),
    LODGING("4"),
    ECOMMERCE("5"),
    MOTO("6");

    private final String id;

    ECLAccountMarketSegment(String id) {
        this.id = id;
    }

    /**
     * Finds the segment by its gateway id or its name (any case); UNKNOWN for anything else.
     */
    public static ECLAccountMarketSegment getAccountMarketSegmentById(String id) {
        if (id != null) {
            String trimmed = id.trim();
            for (ECLAccountMarketSegment segment : values()) {
                if (segment != UNKNOWN && (trimmed.equals(segment.id) || trimmed.equalsIgnoreCase(segment.name()))) {
                    return segment;
                }
            }
        }
        return UNKNOWN;
    }
}
