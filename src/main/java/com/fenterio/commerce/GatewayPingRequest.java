/*
 * Minimal host request used as a connectivity probe: it posts the fixed body <txn></txn> in UTF-8,
 * has no currency, and ignores the reply body, so only the response status is judged.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

class GatewayPingRequest extends HostTransactionRequest {

    public GatewayPingRequest(int timeoutInSeconds) {
        super(timeoutInSeconds, "application/x-www-form-urlencoded");
    }

    @Override
    ECLCurrencyCode getCurrencyCode() {
        return null;
    }
    
    @Override
    public byte[] getContent() {
        return "<txn></txn>".getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void parseResponse(InputStream response) throws IOException {
    }
}
