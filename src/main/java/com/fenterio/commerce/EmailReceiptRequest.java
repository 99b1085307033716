package com.fenterio.commerce;

/**
 * Request asking the gateway to email the receipt of an existing transaction.
 */
class EmailReceiptRequest extends ConvergeRequestBase {
    public String ssl_do_customer_email;
    public String ssl_do_merchant_email;
    public String ssl_email;
    public String ssl_update_email;
    public String ssl_txn_id;

    public EmailReceiptRequest (ECLTerminalConfiguration terminalConfiguration,
                                MerchantCredentials credentials,
                                String customerEmail,
                                String transactionIdentifier)
    {
        super (terminalConfiguration, credentials, ConvergeApiTransactionType.EMAILRECEIPT);

        // The address is trimmed, so customerEmail must not be null.
        this.ssl_email = customerEmail.trim();
        this.ssl_txn_id = transactionIdentifier;

        // The customer copy is always requested; the merchant copy stays off unless
        // alsoSendToMerchantEmailAddress is called.
        this.ssl_do_customer_email = "T";
        this.ssl_do_merchant_email = "F";
    }

    public void alsoSendToMerchantEmailAddress()
    {
        this.ssl_do_merchant_email = "T";
    }


    /**
     * If 'true' the receipt email address will be updated in the stored transaction.
     *
     * @param performUpdate 'true' to update the stored transaction with the new receipt email address,
     * 'false' to perform no update.
     */
    public void updateCustomerEmailAddressStoredInTransaction (boolean performUpdate)
    {
        // Until this is called ssl_update_email stays null. It uses "Y"/"N", unlike the "T"/"F" of
        // the send flags.
        if (performUpdate)
        {
            this.ssl_update_email = "Y";
        }
        else
        {
            this.ssl_update_email = "N";
        }
    }
}
