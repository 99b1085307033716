package com.fenterio.commerce;

/**
 * What a BIN lookup tells about a card.
 */
public class ECLBinLookupResult {
    private boolean hsaCard;

    /** True when the card is a health savings account card. */
    public boolean isHsaCard() {
        return hsaCard;
    }

    public void setHsaCard(boolean hsaCard) {
        this.hsaCard = hsaCard;
    }
}
