package com.fenterio.commerce;

/**
 * Issuer script (hex TLV of templates 71/72) that the card reader hands to the chip.
 */
public class ECLIssuerScript {
    private final String script;

    public ECLIssuerScript(String script) {
        this.script = script;
    }

    /** The script as received, null when the issuer sent none. */
    public String getScript() {
        return script;
    }
}
