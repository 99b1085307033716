/*
 * Sends an email receipt request over a transport and turns each outcome into one callback on the
 * receipt-processing listener, always tagged with the EMAIL output type. The send method stores
 * the receipt before issuing, so the later transport callbacks can report it. A false return from
 * issueRequest, or any exception while issuing, reports ReceiptNotSent at once. Otherwise the
 * transport calls requestDone, requestCancelled or requestNotIssued, and each of these maps to
 * receiptDidSucceed or receiptDidFail.
 */
package com.fenterio.commerce;

class EmailReceiptSender extends TransportRequestListener<TransportRequest> {
    private EmailReceiptRequest request;
    private ECLReceiptProcessingListener listener;
    private ECLReceiptInterface receipt;

    public EmailReceiptSender (EmailReceiptRequest requestParam, ECLReceiptProcessingListener listenerParam) {
        this.request = requestParam;
        this.listener = listenerParam;
    }

    public void send (Transport transport, ECLReceiptInterface receiptParam) {
        try {
            // Set before issuing because the transport callbacks, which can run after send
            // returns, report this receipt.
            this.receipt = receiptParam;

            if (! transport.issueRequest(this.request, this))
            {
                this.listener.receiptDidFail (this.receipt,
                        ECLReceiptOutputType.EMAIL,
                        new ECLCommerceError (ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
            }
        }
        catch (Exception e) {
            this.listener.receiptDidFail (this.receipt,
                    ECLReceiptOutputType.EMAIL,
                    new ECLCommerceError (ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
        }
    }

    @Override
    public void requestDone (TransportRequest requestParam) {
        // The finished request's own error decides the result, and a non-null error is passed to
        // the listener unchanged.
        if (requestParam.getError() != null) {
            this.listener.receiptDidFail (this.receipt, ECLReceiptOutputType.EMAIL, requestParam.getError());
        }
        else {
            this.listener.receiptDidSucceed (this.receipt, ECLReceiptOutputType.EMAIL);
        }
    }

    public void requestCancelled (TransportRequest requestParam) {
        this.listener.receiptDidFail (this.receipt,
                ECLReceiptOutputType.EMAIL,
                new ECLCommerceError (ECLCommerceError.Codes.ECLTransactionCanceled));
    }

    public void requestNotIssued (TransportRequest request, ECCError error)
    {
        this.listener.receiptDidFail (this.receipt, ECLReceiptOutputType.EMAIL, error);
    }
}
