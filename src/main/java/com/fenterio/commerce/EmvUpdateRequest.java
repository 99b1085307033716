/*
 * Builds an EMV update request for a finished EMV transaction, identified by its id, carrying the
 * ICC issuer script results and final TSI. An optional signature image can be added. The gateway's
 * reply is not parsed, and the outcome is kept for callers through getOutcome.
 */
package com.fenterio.commerce;

import java.io.InputStream;

class EmvUpdateRequest extends ConvergeRequestBase {

    protected String ssl_icc_isr;
    protected String ssl_icc_tsi;
    protected String ssl_transaction_type;
    protected String ssl_txn_id;
    protected String ssl_signature_image;
    protected String ssl_image_type;

    private ECLEmvCardTransactionOutcome outcome;

    public EmvUpdateRequest(ECLTerminalConfiguration terminalConfiguration,
                            MerchantCredentials credentials,
                            ECLEmvCardTransactionOutcome outcome,
                            SignatureData signature)
    {
        // Fills the common fields first, then adds the signature's format and compressed image.
        // Without a signature these two fields stay null.
        this(terminalConfiguration, credentials, outcome);

        this.ssl_image_type = signature.getSignatureFormat();
        this.ssl_signature_image = signature.getCompressedSignature();
    }

    public EmvUpdateRequest(ECLTerminalConfiguration terminalConfiguration,
                            MerchantCredentials credentials,
                            ECLEmvCardTransactionOutcome outcome)
    {
        super (terminalConfiguration, credentials, ConvergeApiTransactionType.EMV_UPDATE);

        this.ssl_icc_isr = outcome.getIccIssuerScriptResults();
        this.ssl_icc_tsi = outcome.getIccFinalTsi();
        this.ssl_txn_id = outcome.getIdentifier();
        this.outcome = outcome;
    }

    /**
     * Overriding this to do nothing; the response is not parsed.
     */
    @Override
    public void parseResponse (InputStream reponse) {}

    /**
     * Returns the same outcome passed in, so callbacks can tie the update back to its transaction.
     */
    public ECLEmvCardTransactionOutcome getOutcome() { return this.outcome; }
}
