package com.fenterio.commerce;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Outputs receipts of the account's transactions. The account is held weakly.
 */
public abstract class ReceiptProcessor {
    protected final ECLDispatcher callbackQueue;
    protected final WeakReference<Account> account;

    ReceiptProcessor(ECLDispatcher callbackQueue, Account account) {
        this.callbackQueue = callbackQueue;
        this.account = new WeakReference<>(account);
    }

    public abstract List<ECLReceiptOutputType> supportedOutputsForCurrentTransaction();

    public abstract List<ECLReceiptOutputType> supportedOutputsForHistoricalTransaction();

    /**
     * Has the gateway email the receipt to the address. Returns at once; the listener gets the
     * result on a background thread (or through the callback queue when the receipt is not a
     * {@link Receipt} naming a transaction or the address is missing).
     *
     * @param saveEmailAddress whether the gateway stores the address with the transaction
     */
    public void emailReceipt(ECLReceiptInterface receipt, String emailAddress, boolean saveEmailAddress, ECLReceiptProcessingListener listener) {
        boolean named = receipt instanceof Receipt && ((Receipt) receipt).getTransactionIdentifier() != null;
        if (named && emailAddress != null) {
            prvEmailReceipt((Receipt) receipt, emailAddress, saveEmailAddress, listener);
            return;
        }
        ECCError error = new ECLCommerceError(named
                ? ECLCommerceError.Codes.ECLTransactionEmailInvalid : ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType);
        callbackQueue.postRunnable(() -> listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, error));
    }

    protected abstract void prvEmailReceipt(Receipt receipt, String emailAddress, boolean willSaveEmailAddress, ECLReceiptProcessingListener listener);
}
