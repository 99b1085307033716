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

    /**
     * Reads the card presented for the transaction: ECLMagStripeCardData for a swiped card,
     * ECLEmvCardData for a chip card; null when no card was read.
     */
    ECLCardData readCard(ECLTransactionInterface transaction);

    /**
     * Hands the host's answer of an approved chip transaction (ARPC, response code, issuer script)
     * to the chip and records the chip's final results on the outcome
     * (setIccIssuerScriptResults, setIccFinalTsi).
     *
     * @return false when the card declines the transaction
     */
    boolean completeEmvTransaction(ECLEmvCardTransactionOutcome outcome);
}
