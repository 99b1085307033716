package com.fenterio.commerce;

/**
 * A lookup task whose answered request is passed, as its own request type, to processResponse.
 */
abstract class ConvergeResponseHandler<R> extends HostRequestTask {

    ConvergeResponseHandler(HostTransactionRequest request, HostResponseListener listener) {
        super(request, listener);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleResponse(HostTransactionRequest answeredRequest) {
        processResponse((R) answeredRequest);
    }

    abstract void processResponse(R request);
}
