/*
 * Builds an EMV reversal request from an earlier EMV outcome. It copies that outcome's transaction
 * id and lane number into the request fields and keeps the outcome so callers can read it back
 * with getOriginalOutcome.
 */
package com.fenterio.commerce;

class EmvReversalRequest extends ConvergeTransactionRequest {

    protected String ssl_txn_id;
    private ECLEmvCardTransactionOutcome originalOutcome;

    public EmvReversalRequest(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials credentials, ECLEmvCardTransactionOutcome originalOutcome) {
        super(terminalConfiguration, credentials, ConvergeApiTransactionType.EMV_REVERSE, null, null);
        this.ssl_txn_id = originalOutcome.getIdentifier();
        this.ssl_lane_number = originalOutcome.getTransactionLaneNumber();
        this.originalOutcome = originalOutcome;
    }

    protected ECLEmvCardTransactionOutcome getOriginalOutcome() {
        return this.originalOutcome;
    }
}
