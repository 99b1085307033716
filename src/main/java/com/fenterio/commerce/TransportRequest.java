package com.fenterio.commerce;

import java.io.IOException;
import java.io.InputStream;

/**
 * A request a Transport posts: its body, content type and timeout, and what came back (HTTP
 * status, parsed response, error).
 */
abstract class TransportRequest {
    ECCError error;
    private final int timeoutSeconds;
    private final String contentType;
    private int responseStatus;

    TransportRequest(int timeoutSeconds, String contentType) {
        this.timeoutSeconds = timeoutSeconds;
        this.contentType = contentType;
    }

    TransportRequest(TransportRequest copy) {
        this(copy.timeoutSeconds, copy.contentType);
        this.error = copy.error;
        this.responseStatus = copy.responseStatus;
    }

    public abstract byte[] getContent();

    /**
     * Reads the response body. Errors the server reports go to failed(); an unreadable body
     * throws IOException.
     */
    public abstract void parseResponse(InputStream response) throws IOException;

    /**
     * Called by the transport when the request was sent but no readable response came back. The
     * receiver must still get a result: by default the request fails with
     * ECLTransactionResponseBad and is reported done.
     */
    public void actUponBadResponse(ECCTransportReceiver<?> receiver) {
        failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
        receiver.requestDone(this);
    }

    public void failed(ECCError error) {
        this.error = error;
    }

    public ECCError getError() {
        return error;
    }

    /**
     * @return the HTTP status of the response, 0 before one arrived
     */
    public int getResponseStatus() {
        return responseStatus;
    }

    void setResponseStatus(int responseStatus) {
        this.responseStatus = responseStatus;
    }

    public String getContentType() {
        return contentType;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }
}
