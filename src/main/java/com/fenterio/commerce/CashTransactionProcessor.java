/*
 * Completes a cash transaction without reading gateway response fields. handleResponse builds the
 * outcome through the Converge factory from the request and the currency code held by the base
 * class, then hands it to completeTransaction.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;

class CashTransactionProcessor extends ConvergeTransportListener {

    public CashTransactionProcessor(TipAdjustTransactionProcessor processorParam,
                                    ECLTransactionProcessingListener listenerParam, 
                                    ECLTransactionInterface transactionParam,
                                    ECLTenderInterface tenderParam,                                     
                                    ECLCurrencyCode currencyCode,
                                    Transport transport) {
        super(processorParam,
              listenerParam,
              transactionParam,
              tenderParam,
              null,
              currencyCode,
              transport);
    }

    @Override
    protected void handleResponse(ConvergeRequestBase vmRequestBase) {
                
        // The cast expects the request to be a ConvergeTransactionRequest, such as CashRequest.
        // Any other type throws ClassCastException before completion.
        ECLTransactionOutcome outcome = ECLConvergeExtension.Instance.getConvergeFactory().createECLTransactionOutcomeWithCash((ConvergeTransactionRequest)vmRequestBase,currencyCode);
        completeTransaction(outcome);
    }
}
