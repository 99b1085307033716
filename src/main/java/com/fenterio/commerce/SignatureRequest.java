/*
 * Request that uploads a signature image for an earlier transaction, which it identifies by that
 * transaction outcome's identifier. Its ssl_ fields are the values that RequestPayload picks up by
 * reflection.
 */
package com.fenterio.commerce;

class SignatureRequest extends ConvergeRequestBase
{
    public String ssl_txn_id;
    public String ssl_image_type;
    public String ssl_signature_image;
    /**
     * Without the ssl_ prefix, this field is never sent; it only keeps the outcome for
     * getOriginalOutcome.
     */
    private ECLTransactionOutcome originalOutcome;

    public SignatureRequest(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials credentials, SignatureData signature, ECLTransactionOutcome originalOutcome)
    {
        super(terminalConfiguration, credentials, ConvergeApiTransactionType.SIGNATURE);
        this.ssl_txn_id = originalOutcome.getIdentifier();
        this.ssl_image_type = signature.getSignatureFormat();
        this.ssl_signature_image = signature.getCompressedSignature();
        this.originalOutcome = originalOutcome;
    }

    protected ECLTransactionOutcome getOriginalOutcome() { return this.originalOutcome; }
}
