/*
 * Declares the factory methods the Converge module relies on: response holders, transaction
 * outcomes for cash, card, EMV, OCT funding and settle flows, search results, server URL lookups
 * and transaction requests. ECLDefaultConvergeFactory is the implementation ECLConvergeExtension
 * starts with and returns to on reset.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;

import java.util.List;

/**
 * Factory used by the Converge module; a custom one can be set through ECLConvergeExtension.
 * */
public interface IECLConvergeFactory {

    ConvergeEmvResponse createConvergeEmvResponse();

    ConvergeResponse createConvergeResponse();

    ECLTransactionOutcome createECLTransactionOutcomeWithCard(ConvergeTransactionRequest request,
                                                              ECLCurrencyCode currencyCode);

    ECLTransactionOutcome createECLTransactionOutcomeWithCash(ConvergeTransactionRequest request, ECLCurrencyCode currencyCode);

    /**
     * The card outcome also takes entry type, card type, account type and a fallback flag, while
     * the other outcome methods take only the request and the currency code.
     */
    ECLCardTransactionOutcome createECLCardTransactionOutcome(ConvergeTransactionRequest request,
                                                              ECLCardEntryType cardEntryType,
                                                              ECLCardType cardType,
                                                              ECLAccountType accountType,
                                                              boolean isFallback,
                                                              ECLCurrencyCode currencyCode);

    ECLEmvCardTransactionOutcome createECLEmvCardTransactionOutcome(ConvergeTransactionRequest request, ECLCurrencyCode currencyCode);

    ECLOctFundingTransactionOutcome createECLOctFundingTransactionOutcome(ConvergeTransactionRequest request,
                                                                          ECLCurrencyCode currencyCode);

    ECLSettleTransactionOutcome createECLSettleTransactionOutcome(ConvergeTransactionRequest request, ECLCurrencyCode currencyCode);

    ECLTransactionSearchResult createSearchResult(ConvergeEmvResponse response,
                                                  ECLCurrencyCode currencyCode,
                                                  ECLTransactionResultUpdater updater);

    /**
     * The list form takes one currency code and one updater for the whole list, the same two
     * arguments the single form takes per response.
     */
    List<ECLTransactionSearchResult> createSearchResults(List<ConvergeEmvResponse> response,
                                                         ECLCurrencyCode currencyCode,
                                                         ECLTransactionResultUpdater updater);

    String getServerUrl(ECLServerType serverType);

    boolean isServerExternal(ECLServerType serverType);

    /**
     * This maps in the opposite direction to getServerUrl, from a URL back to a server type.
     */
    ECLServerType getServerTypeBasedOnUrl(String url);

    /**
     * Receives an existing request together with the transaction, tender and card reader
     * attributes and returns a ConvergeTransactionRequest. An implementation can therefore return
     * its own subclass in place of the request passed in.
     */
    ConvergeTransactionRequest createConvergeTransactionRequest(ConvergeTransactionRequest request,
                                                                ECLTransactionInterface transactionInterface,
                                                                ECLTenderInterface tenderInterface,
                                                                ECLCardReaderAttributes cardReaderAttributes);
}
