/*
 * Pairs each transaction kind with a fixed text form, returned by toString and matched by
 * fromText. The text can differ from the constant name: GIFT_CARD_REDEMPTION carries "REDEMPTION",
 * and CASH_ADVANCE carries a space.
 */
package com.fenterio.commerce;

enum ConvergeTransactionType {
    ACTIVATION("ACTIVATION"),
    RELOAD("RELOAD"),
    INQUIRY("INQUIRY"),
    GIFT_CARD_REDEMPTION("REDEMPTION"),
    SALE("SALE"),
    SIGNATURE("SIGNATURE"),
    UPDATE_TIP("UPDATETIP"),
    VOID("VOID"),
    RETURN("RETURN"),
    REFUND("REFUND"),
    PREAUTHORIZATION("AUTHONLY"),
    PREAUTH_EMV_CHIP("EMVCHIPAUTHONLY"),
    PREAUTH_EMV_SWIPE("EMVSWIPEAUTHONLY"),
    PREAUTH_COMPLETE("COMPLETE"),
    PREAUTH_DELETE("DELETE"),
    HISTORY("HISTORY"),
    ACCOUNT("ACCOUNT"),
    DEBIT_SALE("PURCHASE"),
    FORCE("FORCE"),
    MONEY_TRANSFER_OCT_DISBURSEMENT("OCTDISBURSEMENT"),
    OCT_FUNDING("OCTFUNDING"),
    EMV_CHIP_SALE("EMVCHIPSALE"),
    EMV_SWIPE_SALE("EMVSWIPESALE"),
    EMV_CHIP_RETURN("EMVCHIPRETURN"),
    CASH_ADVANCE("CASH ADVANCE"),
    EMV_CHIP_CASH_ADVANCE("EMVCHIPCASHADVANCE"),
    EMV_SWIPE_CASH_ADVANCE("EMVSWIPECASHADVANCE");

    private final String text;

    ConvergeTransactionType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Compares against each constant's text without regard to case, not against its name. So
     * "redemption" returns GIFT_CARD_REDEMPTION, while "GIFT_CARD_REDEMPTION" matches no text and
     * throws.
     */
    public static ConvergeTransactionType fromText(String text) throws IllegalArgumentException {
        if (text != null) {
            for (ConvergeTransactionType constant : ConvergeTransactionType.values()) {
                if (text.equalsIgnoreCase(constant.text)) {
                    return constant;
                }
            }
        }

        // A null text and an unmatched text both end here.
        throw new IllegalArgumentException("No ConvergeTransactionType constant with text "
                + text + " found");
    }
}
