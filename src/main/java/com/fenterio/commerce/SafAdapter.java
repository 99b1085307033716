package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTransactionAuthorizationMode;

import java.util.Date;

/**
 * Store-and-forward through the engine the app's factory created: the engine stores the
 * transactions and replays them.
 */
class SafAdapter extends NoOpStoreAndForward {
    private final ECLStoreAndForwardInterface engine;

    SafAdapter(ECLStoreAndForwardInterface engine) {
        this.engine = engine;
    }

    /**
     * The outcome of a stored transaction has its transaction type, tender type, references, date
     * and the DEFERRED authorization mode, but no identifier and no authorization result: the
     * gateway has not seen it yet.
     */
    @Override
    ECLTransactionOutcome storeTransaction(Transaction transaction, Tender tender) {
        if (!engine.storeTransaction(transaction, tender)) {
            return null;
        }
        return new ECLTransactionOutcome.Builder()
                .authorizationMode(ECLTransactionAuthorizationMode.DEFERRED)
                .transactionType(transaction.getType())
                .tenderType(tender.getType())
                .merchantTransactionReference(transaction.getMerchantTransactionReference())
                .clientTransactionIdentifier(transaction.getClientTransactionIdentifier())
                .date(new Date())
                .build();
    }

    @Override
    void processOnline() {
        engine.processOnline();
    }
}
