package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLSessionKeyType;

import java.util.EnumSet;
import java.util.List;

/**
 * A gateway account, as created by {@link ECLCommerce#createAccount}.
 */
public interface ECLAccountInterface {
    /**
     * Retrieves the account information (terminal setup) from the gateway and reports it to the
     * listener on a background thread.
     */
    void retrieveAccountInformation(ECLAccountInformationRetrievalListener listener);

    /**
     * @return the currency of the account, null until an account information retrieval succeeded
     */
    ECLCurrencyCode getCurrencyCode();

    /**
     * @return the terminal configuration, null until an account information retrieval succeeded
     */
    ECLTerminalConfiguration getTerminalConfiguration();

    TransactionProcessor getTransactionProcessor();

    ECLHistorianInterface getHistorian();

    ReceiptProcessor getReceiptProcessor();

    Devices<ECLCardReaderInterface> getCardReaders();

    void retrieveAccountSessionKeys(EnumSet<ECLSessionKeyType> sessionKeyTypes, ECLAccountRetrieveSessionKeysListener listener);

    /**
     * Sets the listener that {@link #updateKeys} reports to.
     */
    void setUpdateKeysListener(ECLUpdateKeysListener listener);

    /**
     * Downloads the EMV public keys from the gateway and loads them into the card reader.
     */
    void updateKeys(ECLCardReaderInterface cardReader, String hostEmvKeyUpdateTime);

    ECLStoreAndForwardAccountInterface getStoreAndForward();

    /**
     * Rebuilds store-and-forward from the listener and the factory, then retrieves the account
     * information again, which replays the stored transactions.
     */
    void reinitializeStoreAndForward();

    List<String> getSupportedCredentialAttributes();

    ECLAccountCredential getCredential();

    void setCredential(ECLAccountCredential accountCredential, ECLSetCredentialListener setCredentialListener);
}
