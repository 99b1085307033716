/*
 * Sends receipts by email through the Converge host. prvEmailReceipt starts a background thread
 * that checks the receipt can name its transaction and loads credentials and terminal
 * configuration from the account. It then builds an EmailReceiptRequest and passes it with the
 * listener to an EmailReceiptSender over the shared transport. Each early failure is reported to
 * the listener as an EMAIL output failure with its own error code, on that background thread. The
 * same three output types are offered for current and historical transactions.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EmailReceiptProcessor extends ReceiptProcessor {

    private static final Logger logger = LoggerFactory.getLogger(EmailReceiptProcessor.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, EmailReceiptProcessor.class.getName());

    private Transport transport;

    public EmailReceiptProcessor(ECLDispatcher queue, Account account, Transport transport) {
        super(queue, account);
        this.transport = transport;
    }

    @Override
    public List<ECLReceiptOutputType> supportedOutputsForCurrentTransaction() {
        return Arrays.asList(ECLReceiptOutputType.PRINTER, ECLReceiptOutputType.EMAIL, ECLReceiptOutputType.FILE);
    }

    @Override
    public List<ECLReceiptOutputType> supportedOutputsForHistoricalTransaction() {
        return Arrays.asList(ECLReceiptOutputType.PRINTER, ECLReceiptOutputType.EMAIL, ECLReceiptOutputType.FILE);
    }

    private MerchantCredentials getCredentials() {
        // Null when the account reference yields nothing; the cast assumes any account present is
        // a ConvergeAccount.
        ConvergeAccount convergeAccount = (ConvergeAccount) account.get();
        if (convergeAccount == null) {
            return null;
        }
        return convergeAccount.getRequestCredentials();
    }

    private ECLTerminalConfiguration loadTerminalConfiguration() {
        ECLTerminalConfiguration terminalConfiguration = null;

        ConvergeAccount convergeAccount = (ConvergeAccount) account.get();
        if (convergeAccount != null) {
            terminalConfiguration = convergeAccount.getTerminalConfiguration();
        }
        return terminalConfiguration;
    }

    /**
     * Returns at once; the listener is called later from the new thread, not the caller's.
     * Credentials are checked before the terminal configuration, so a missing account reports
     * invalid credentials.
     */
    protected void prvEmailReceipt(Receipt receipt, String emailAddress, boolean willSaveEmailAddress, ECLReceiptProcessingListener listener) {

        commerceLogger.trace("send receipt via email: {}", receipt);
        Thread thread = new Thread(() -> {
            // Only receipts implementing ReceiptInfoProvider supply the transaction identifier the
            // request needs; others fail as an unsupported output type.
            if (receipt instanceof ReceiptInfoProvider) {
                MerchantCredentials credentials = getCredentials();
                if (credentials == null) {
                    listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidCredentials));
                    return;
                }
                ECLTerminalConfiguration terminalConfiguration = loadTerminalConfiguration();
                if (terminalConfiguration == null) {
                    listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidTerminalConfiguration));
                    return;
                }

                EmailReceiptRequest request = new EmailReceiptRequest(terminalConfiguration, credentials, emailAddress, ((ReceiptInfoProvider) receipt).getTransactionIdentifier());
                // Only when willSaveEmailAddress is set is the request flagged to update the
                // customer email stored in the transaction.
                if (willSaveEmailAddress) {
                    request.updateCustomerEmailAddressStoredInTransaction(true);
                }
                EmailReceiptSender email = new EmailReceiptSender(request, listener);
                email.send(transport, receipt);
            } else {
                listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType));
            }
        });

        thread.start();
    }
}
