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
     * Finds the segment by its gateway id; UNKNOWN for anything else.
     */
    public static ECLAccountMarketSegment getAccountMarketSegmentById(String id) {
        for (ECLAccountMarketSegment segment : values()) {
            if (segment != UNKNOWN && id != null && id.trim().equals(segment.id)) {
                return segment;
            }
        }
        return UNKNOWN;
    }
}
