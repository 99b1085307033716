package com.fenterio.commerce;

import java.util.List;

/**
 * A card reader: it reads the cards of card tenders and holds the EMV public keys it verifies
 * chip cards with.
 */
public interface ECLCardReaderInterface extends ECLDeviceInterface {

    /**
     * Replaces the reader's EMV public keys. Progress and the result are reported to the listener
     * with this reader as the device; success ends with deviceOperationCompleted and an
     * ECLCardReaderKeysResult.
     */
    void updateKeys(ECLCardReaderUpdateKeysListener listener, List<ECLPublicKeyData> publicKeys, String keyDate);

    ECLCardReaderAttributes getCardReaderAttributes();
}
