package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;

/**
 * A request to the payment gateway host.
 */
abstract class HostTransactionRequest extends TransportRequest {

    HostTransactionRequest(int timeoutSeconds, String contentType) {
        super(timeoutSeconds, contentType);
    }

    HostTransactionRequest(HostTransactionRequest copy) {
        super(copy);
    }

    /**
     * @return the currency of the amounts in this request, null when it has none
     */
    abstract ECLCurrencyCode getCurrencyCode();
}
