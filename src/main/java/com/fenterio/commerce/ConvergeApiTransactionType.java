package com.fenterio.commerce;

/**
 * Enumerates transaction types with their corresponding text values used by the
 * Payment Gateway transaction messaging
 */
enum ConvergeApiTransactionType {

    /**
     * Transaction types must match the expected text strings for the Payment
     * Gateway
     */
    UNKNOWN(""),
    SALE_CASH("cashsale"),
    SALE_CREDITCARD("ccsale"),
    SALE_EMVCARD("emvchipsale"),
    SALE_EMV_SWIPE("emvswipesale"),
    SALE_DEBITCARD("dbpurchase"),

    SALE_GIFTCARD("egcsale"),
    LINKED_REFUND_CREDITCARD("ccreturn"),
    LINKED_REFUND_DEBITCARD("dbreturn"),
    REFUND_EMV_CHIP("emvchipreturn"),
	REFUND_DEBIT_EMV_CHIP("emvchipdebitreturn"),
	
    VOID_CREDITCARD("ccvoid"),
    SALE_CREDITCARD_FORCE("ccforce"),

    PREAUTH_CREDITCARD("ccauthonly"),
    PREAUTH_INCREMENT("authonlyincrement"),
    PREAUTH_COMPLETE("cccomplete"),
    PREAUTH_DELETE("ccdelete"),
    PREAUTH_EMVCARD("emvchipauthonly"),
    PREAUTH_EMV_SWIPE("emvswipeauthonly"),


    ACTIVATION_GIFTCARD("egcactivation"),
    RELOAD_GIFTCARD("egcreload"),
    BALANCEINQUIRY_GIFTCARD("egcbalinquiry"),
    BALANCEINQUIRY_CREDITCARD("ccbalinquiry"),
    BALANCEINQUIRY_DEBITCARD("dbbainquiry"),

    QUERY("txnquery"),
    EMAILRECEIPT("txnemail"),
    LOYALTY_REDEEM("ltredeem"),
    LOYALTY_REFUND("ltreturn"),
    LOYALTY_ISSUE("ltaddpoints"),
    LOYALTY_VOID("ltvoid"),
    LOYALTY_MEMBER_INQUIRY("ltmemberinquiry"),
    LOYALTY_PROMOTION_INQUIRY("ltinquiry"),
    LOYALTY_LEAD_INQUIRY("ltleadinquiry"),
    LOYALTY_ENROLLMENT("ltenrollment"),

    TERMINAL_SETUP("terminalsetup"),
    SIGNATURE("ccsignature"),
    EMV_UPDATE("emvchipupdatetxn"),
    EMV_REVERSE("emvreverse"),
    EMV_UPDATE_KEYS("emvkeyexchange"),

    SESSION_KEYS_RETRIEVAL("caddbkeyexchange"),

    STANDALONE_REFUND_CASH("cashcredit"),
    STANDALONE_REFUND_CREDITCARD("cccredit"),
    BIN_LOOKUP("BINLOOKUP"),
    SERVICEFEE_LOOKUP("SERVICEFEELOOKUP"),
    CARD_ELIGIBILITY_LOOKUP("EMVELIGIBILITY"),

    STANDALONE_REFUND_GIFTCARD("egccredit"),

    CREDENTIALS_INQUIRY("credentialsinquiry"),
    CATALOG_QUERY("catalogquery"),
    CATALOG_PRODUCT_QUERY("catalogproductquery"),
    CATALOG_PRODUCT_CREATE("catalogproductcreate"),
    CATALOG_PRODUCT_UPDATE("catalogproductUPDATE"),
    CATALOG_PRODUCT_DELETE("catalogproductdelete"),

    MONEY_TRANSFER_OCT_EMVCARD("EMVOCTDISBURSEMENT"),
    MONEY_TRANSFER_OCT_CREDITCARD("EMVSWIPEOCTDISBURSEMENT"),
    TIP_ADJUST("ccupdatetip"),
    OCT_FUNDING("settle"),

    CASH_ADVANCE_EMVCARD("emvchipcashadvance"),
    CASH_ADVANCE_EMV_SWIPE("emvswipecashadvance"),

	CASH_BENEFIT_PURCHASE("cbpurchase"),
	FOOD_STAMP_PURCHASE("fspurchase"),
	CASH_BENEFIT_BALANCE_INQUIRY("cbbainquiry"),
	FOOD_STAMP_BALANCE_INQUIRY("fsbainquiry"),
	LINKED_REFUND_FOOD_STAMP("fsreturn"),
	
	/**
	 * This shares the empty text with UNKNOWN. fromText stops at the first match in declaration
	 * order, so fromText("") returns UNKNOWN and never this constant.
	 */
	COMPLETE_DCC("")
    ;
    /**
     * Corresponds to the text that converge expects
     */
    private final String text;

    /**
     * Constructs a new ConvergeAPITransactionType with the corresponding text
     * value
     * @param text The text that need to be used in the xml message
     */
    ConvergeApiTransactionType(String text) {
        this.text = text;
    }

    /**
     * Returns a ConvergeAPITransactionType with the given text value
     * @param text The text value to use in retrieving the enum
     * @return The corresponding ConvergeAPITransactionType value
     * @throws IllegalArgumentException if no ConvergeAPITransactionType with
     * the given text is found
     */
    public static ConvergeApiTransactionType fromText(String text)
            throws IllegalArgumentException {

        // A null text is not mapped to UNKNOWN; it falls through to the exception.
        if (text != null) {
            for (ConvergeApiTransactionType type : ConvergeApiTransactionType
                    .values()) {
                // The match ignores case, so mixed-case wire values such as "BINLOOKUP" or
                // "catalogproductUPDATE" match input in any casing. The first constant in
                // declaration order wins.
                if (text.equalsIgnoreCase(type.text)) {
                    return type;
                }
            }
        }
        throw new IllegalArgumentException(
                "No ConvergeAPITransactionType constant with text " + text
                        + " found");
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        // This returns the gateway text rather than the constant name, so string concatenation
        // puts the wire value into messages. It is empty for UNKNOWN and COMPLETE_DCC.
        return text;
    }
};
