package com.fenterio.commerce;

/**
 * Receives the result of outputting a receipt.
 */
public interface ECLReceiptProcessingListener {
    void receiptDidSucceed(ECLReceiptInterface receipt, ECLReceiptOutputType outputType);

    void receiptDidFail(ECLReceiptInterface receipt, ECLReceiptOutputType outputType, ECCError error);
}
