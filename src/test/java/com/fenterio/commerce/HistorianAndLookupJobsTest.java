/*
 * Tests the account's transaction history search, tip adjustment, the recovery of a sale from
 * history, email receipts, card eligibility and BIN lookups, and the currency-conversion choice
 * made during a sale, all against the gateway that GatewayTestBase provides. Small helpers build
 * search criteria, tenders, track data and sales. The listener classes push each callback onto a
 * blocking queue as an array holding a tag and a payload, and value and after take the next
 * entries off that queue in arrival order. Some tests complete a sale and then read it back
 * through search to check what a later job changed.
 */
package com.fenterio.commerce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenterio.commerce.ECLCommerceError.Codes;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLTrackDataFormat;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;

class HistorianAndLookupJobsTest extends GatewayTestBase {
    /** The vault token of the stand-in's Mastercard test card 5454545454545454. */
    static final String MC = "5301724460515454";

    /** Records search results and failures. */
    static class Searches implements ECLTransactionSearchListener {
        /**
         * Each entry is a two-element array: the tag "found" or "failed", then the result list or
         * the error; the paging token passed as next is dropped.
         */
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
        @Override public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface c, String next, List<ECLTransactionSearchResult> results) { events.add(new Object[] {"found", results}); }
        @Override public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface c, ECCError error) { events.add(new Object[] {"failed", error}); }
    }

    /** The value the next recorded callback carries. */
    @SuppressWarnings("unchecked")
    static <T> T value(BlockingQueue<Object[]> events) {
        // Takes the payload at index 1 of the next event and casts it unchecked to the type the
        // caller expects, so a wrong type surfaces as a ClassCastException where the value is
        // used, not here.
        return (T) next(events)[1];
    }

    /** The next event that is not a progress report; the progress reports before it go to progress. */
    static Object[] after(BlockingQueue<Object[]> events, List<Object> progress) {
        Object[] event;
        // Each progress payload is collected in arrival order, and the loop stops at the first
        // event with any other tag; that event is returned whole so the caller can still check its
        // tag.
        while ("progress".equals((event = next(events))[0])) {
            progress.add(event[1]);
        }
        return event;
    }

    /**
     * Starts a search with a fresh recorder and returns the payload of its first callback, so it
     * assumes that callback is a success carrying the result list.
     */
    static List<ECLTransactionSearchResult> search(ECLAccountInterface account, ECLTransactionSearchCriteriaInterface criteria) {
        Searches searches = new Searches();
        account.getHistorian().search(criteria, searches);
        return value(searches.events);
    }

    /**
     * Sets only the transaction identifier on criteria obtained from the historian.
     */
    static ECLTransactionSearchCriteriaInterface byId(ECLAccountInterface account, String id) {
        ECLTransactionSearchCriteriaInterface criteria = account.getHistorian().transactionSearchCriteria();
        criteria.setTransactionIdentifier(id);
        return criteria;
    }

    static CardTender credit() {
        CardTender tender = new CardTender();
        tender.setCardType(ECLCardType.CREDIT);
        return tender;
    }

    static CardTender token(String token) {
        // Builds on credit, so a token tender also carries the CREDIT card type.
        CardTender tender = credit();
        tender.setTokenizedCardNumber(token);
        return tender;
    }

    /** Track 2 as hex of the clear text, as the stand-in gateway reads "encrypted" track data. */
    static String track2(String pan) {
        // For the PAN 4111111111111111 the clear text is ";4111111111111111=30121010000000000?",
        // and each ASCII byte becomes two uppercase hex digits.
        return HexFormat.of().withUpperCase().formatHex((";" + pan + "=30121010000000000?").getBytes(StandardCharsets.US_ASCII));
    }

    static CardTender swiped(String pan) {
        CardTender tender = new CardTender();
        // The masked PAN keeps the first six characters and everything from index 12 on, so
        // 5454540000091111 becomes 545454******1111; a PAN shorter than 12 characters makes
        // substring throw.
        tender.setMagStripeCardData(new ECLMagStripeCardData.Builder().maskedPan(pan.substring(0, 6) + "******" + pan.substring(12))
                .encryptedTrack2Data(track2(pan)).cardType(ECLCardType.CREDIT).source(ECLCardEntryType.SWIPE)
                .trackDataFormat(ECLTrackDataFormat.MAGTEK).posEntryCapability(ECLPosEntryCapability.MAGSTRIPE).build());
        return tender;
    }

    static CurrencyTransaction sale(long cents, String merchantReference) {
        CurrencyTransaction sale = new CurrencyTransaction(ECLTransactionType.SALE, usd(cents));
        // Callers may pass null here when no merchant reference is wanted.
        sale.setMerchantTransactionReference(merchantReference);
        return sale;
    }

    @Test
    void searchFindsStoredTransactionsByEachCriterion() {
        ECLAccountInterface account = createAccount(new AccountListener());
        CurrencyTransaction sale = sale(4210, "REF-J27");
        sale.setClientTransactionIdentifier("CLIENT-J27");
        sale.setNote("Table 12 dinner");
        // The client identifier and note set above are stored with the sale and are matched again
        // by the criteria built below.
        String id = completed(process(account, sale, token(MC))).getIdentifier();

        // get(0) throws, failing the test, if the search by identifier finds nothing.
        ECLTransactionSearchResult result = search(account, byId(account, id)).get(0);
        assertEquals(ECLTransactionType.SALE, result.getType());
        // A freshly approved sale is expected to be uncommitted and still open to void, refund and
        // tip adjustment.
        assertEquals(ECLTransactionState.UNCOMMITTED, result.getState());
        assertEquals(usd(4210), result.getAmount());
        assertEquals(ECLTransactionAuthorizationResult.APPROVED, result.getAuthorizationResult());
        assertTrue(result.isVoidable() && result.isRefundable() && result.isTipAdjustable());

        ECLTransactionSearchCriteriaInterface criteria = account.getHistorian().transactionSearchCriteria();
        criteria.setLastFourDigitsOfCardNumber("5454");
        // The window runs from 86,400,000 ms, one day, before now up to now, so it covers the sale
        // just made.
        criteria.setFrom(new Date(System.currentTimeMillis() - 86_400_000L));
        criteria.setTo(new Date());
        // The reference is padded with spaces and the note is only part of the stored note, yet
        // the search must still return exactly this one sale.
        criteria.setMerchantTransactionReference(" REF-J27 ");
        criteria.setClientTransactionIdentifier("CLIENT-J27");
        criteria.setNote("dinner");
        assertEquals(List.of(id), search(account, criteria).stream().map(ECLTransactionSearchResult::getIdentifier).toList());
        criteria.setLastFourDigitsOfCardNumber(null);
        // Switching from last four digits to the full card number must find the same single sale.
        criteria.setCardNumber(new ECCSensitiveData("5454545454545454"));
        assertEquals(1, search(account, criteria).size());
        // Changing only the note to text the stored note does not contain must leave the result
        // empty.
        criteria.setNote("breakfast");
        assertTrue(search(account, criteria).isEmpty());

        String refundId = completed(process(account, new LinkedRefundTransaction(id, usd(1000)), credit())).getIdentifier();
        ECLTransactionSearchResult refunded = search(account, byId(account, id)).get(0);
        // Refunding 10.00 of the 42.10 sale leaves 42.10 - 10.00 = 32.10 refundable.
        assertEquals(usd(1000), refunded.getAmountRefunded());
        assertEquals(usd(3210), refunded.getAmountRefundable());
        ECLTransactionSearchResult refund = search(account, byId(account, refundId)).get(0);
        assertEquals(ECLTransactionType.REFUND, refund.getType());
        // The refund itself can be neither refunded again nor tip-adjusted.
        assertFalse(refund.isRefundable() || refund.isTipAdjustable());
    }

    @Test
    void searchMistakesAndCancellationFailTheSearch() throws Exception {
        AccountListener listener = new AccountListener();
        ECLAccountInterface account = createAccount(listener);
        ECLTransactionSearchCriteriaInterface criteria = account.getHistorian().transactionSearchCriteria();
        // From is now and to is three days earlier, so the range is inverted and the search is
        // refused as a bad request.
        criteria.setFrom(new Date());
        criteria.setTo(new Date(System.currentTimeMillis() - 3 * 86_400_000L));
        Searches searches = new Searches();
        account.getHistorian().search(criteria, searches);
        assertEquals(Codes.ECLTransactionSearchRequestBad, failure(next(searches.events)));
        // A blank user id on the account listener makes the next search a bad transaction request;
        // the value is put back right after so later requests carry a valid user id.
        listener.userId = " ";
        account.getHistorian().search(byId(account, "X"), searches);
        assertEquals(Codes.ECLTransactionRequestBad, failure(next(searches.events)));
        listener.userId = "STANDIN";

        // The current factory is saved so the finally block can put it back.
        IECLConvergeFactory standIn = ECLConvergeExtension.Instance.getConvergeFactory();
        // A loopback server on a free port that accepts a connection but never answers; the 20
        // second accept timeout stops the test from hanging if no request ever arrives.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            silent.setSoTimeout(20_000);
            ECLConvergeExtension.Instance.setConvergeFactory(new ECLDefaultConvergeFactory() {
                // Every server type is pointed at the silent socket, so the search below connects
                // there.
                @Override public String getServerUrl(ECLServerType type) { return "http://127.0.0.1:" + silent.getLocalPort() + "/"; }
            });
            account.getHistorian().search(byId(account, "X"), searches);
            // Accepting the connection proves the search request is in flight before it is
            // canceled, so the cancel cannot run ahead of the request; nothing is ever written
            // back, so the search cannot succeed and the expected failure comes from the cancel.
            try (Socket pending = silent.accept()) {
                account.getHistorian().cancelRequests();
                assertEquals(Codes.ECLTransactionSearchCanceled, failure(next(searches.events)));
            }
        } finally {
            // Restored even when an assertion fails, so later tests reach the normal gateway
            // again.
            ECLConvergeExtension.Instance.setConvergeFactory(standIn);
        }
    }

    @Test
    void tipAdjustLooksUpTheOriginalAndAddsTheTip() {
        ECLAccountInterface account = createAccount(new AccountListener());
        String id = completed(process(account, sale(2000, null), token(MC))).getIdentifier();
        Outcomes outcomes = new Outcomes();
        // The tip adjust names the original sale only by identifier and passes an empty card
        // tender, so the processor has to find the original itself.
        account.getTransactionProcessor().processTransaction(new TipAdjustTransaction(id, usd(350)), new CardTender(), outcomes);
        List<Object> progress = new ArrayList<>();
        // Progress reports are kept so the next check can confirm that the query for the original
        // ran.
        ECLTransactionOutcome outcome = completed(after(outcomes.events, progress));
        assertTrue(progress.contains(ECLTransactionProgress.TRANSACTION_QUERY_COMPLETE));
        // The outcome keeps the original sale's identifier instead of getting a new one.
        assertEquals(id, outcome.getIdentifier());
        assertEquals(ECLTransactionType.TIP_ADJUST, outcome.getTransactionType());
        ECLTransactionSearchResult adjusted = search(account, byId(account, id)).get(0);
        assertEquals(usd(350), adjusted.getGratuity());
        // The stored amount now includes the tip: 20.00 + 3.50 = 23.50.
        assertEquals(usd(2350), adjusted.getAmount());
    }

    @Test
    void tipAdjustRefusesUnknownRefundedOrDeclinedOriginals() {
        ECLAccountInterface account = createAccount(new AccountListener());
        // An identifier that matches no stored transaction is refused as a bad request.
        assertEquals(Codes.ECLTransactionRequestBad,
                failure(process(account, new TipAdjustTransaction("0101A99999-00000000", usd(100)), new CardTender())));

        String saleId = completed(process(account, sale(1500, null), token(MC))).getIdentifier();
        String refundId = completed(process(account, new LinkedRefundTransaction(saleId, usd(500)), credit())).getIdentifier();
        // A refund cannot take a tip, and the error is the type-not-supported code rather than a
        // bad request.
        assertEquals(Codes.ECLCardReaderTransactionTypeNotSupported,
                failure(process(account, new TipAdjustTransaction(refundId, usd(100)), new CardTender())));

        // The gateway used here declines this amount, as the next assert confirms; a declined sale
        // cannot be tip-adjusted either.
        ECLTransactionOutcome declined = completed(process(account, sale(1505, null), token(MC)));
        assertEquals(ECLTransactionAuthorizationResult.DECLINED, declined.getAuthorizationResult());
        assertEquals(Codes.ECLCardReaderTransactionTypeNotSupported,
                failure(process(account, new TipAdjustTransaction(declined.getIdentifier(), usd(100)), new CardTender())));
    }

    @Test
    void unreadableAnswerIsRecoveredWhenTheSearchMatchesOnce() {
        ECLAccountInterface account = createAccount(new AccountListener());
        // The first sale uses the same amount and merchant reference but a different card.
        completed(process(account, sale(1313, "REF-J26"), swiped("5454540000091111")));
        // The second sale still completes, and its outcome carries this card's amount, type and
        // Visa scheme.
        ECLTransactionOutcome recovered = completed(process(account, sale(1313, "REF-J26"), swiped("4111111111111111")));
        assertEquals(usd(1313), recovered.getAmountAuthorized());
        assertEquals(ECLTransactionType.SALE, recovered.getTransactionType());
        assertEquals(ECLCardTenderScheme.VISA, ((ECLCardTransactionOutcome) recovered).getCardScheme());

        // Repeating the same swiped sale a third time ends in a bad-response failure instead of a
        // recovered outcome.
        assertEquals(Codes.ECLTransactionResponseBad, failure(process(account, sale(1313, "REF-J26"), swiped("4111111111111111"))));
    }

    @Test
    void emailReceiptGoesOutForAProcessedTransaction() {
        ECLAccountInterface account = createAccount(new AccountListener());
        String id = completed(process(account, sale(900, null), token(MC))).getIdentifier();
        BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
        ECLReceiptProcessingListener listener = new ECLReceiptProcessingListener() {
            @Override public void receiptDidSucceed(ECLReceiptInterface receipt, ECLReceiptOutputType type) { events.add(new Object[] {"sent", type}); }
            @Override public void receiptDidFail(ECLReceiptInterface receipt, ECLReceiptOutputType type, ECCError error) { events.add(new Object[] {"failed", error}); }
        };
        // An address with surrounding spaces is accepted, and the success reports the EMAIL output
        // type.
        account.getReceiptProcessor().emailReceipt(new Receipt(id), " jane.doe@example.com ", true, listener);
        assertEquals(ECLReceiptOutputType.EMAIL, value(events));

        // An address with nothing after the @ fails validation.
        account.getReceiptProcessor().emailReceipt(new Receipt(id), "jane.doe@", false, listener);
        assertEquals(Codes.ECLTransactionEmailInvalid, failure(next(events)));
        // A receipt without a transaction identifier fails with the unsupported-output-type code,
        // not an address error.
        account.getReceiptProcessor().emailReceipt(new Receipt(null), "jane.doe@example.com", false, listener);
        assertEquals(Codes.ECLTransactionReceiptValidationUnsupportedOutputType, failure(next(events)));
    }

    /** Records lookup results. */
    static class Lookups implements HostResponseListener {
        /**
         * Tags are "eligibility", "bin" or "failed"; value() reads the next payload through the
         * outer helper, so tests must read events in exactly the order they arrive.
         */
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
        @Override public void onCardEligibilityInfo(ECLCardEligibilityInfo info) { events.add(new Object[] {"eligibility", info}); }
        @Override public void onBinLookupResult(ECLBinLookupResult result) { events.add(new Object[] {"bin", result}); }
        @Override public void onLookupFailed(ECCError error) { events.add(new Object[] {"failed", error}); }
        <T> T value() { return HistorianAndLookupJobsTest.value(events); }
    }

    @Test
    void eligibilityLookupsReportSurchargeFeeAndDccTerms() {
        ECLAccountInterface account = createAccount(new AccountListener());
        TransactionProcessor processor = account.getTransactionProcessor();
        Lookups lookups = new Lookups();
        CurrencyTransaction hundred = sale(10000, null);
        ECLCardEligibilityLookupData byToken = new ECLCardEligibilityLookupData.Builder().source(ECLCardEntryType.TOKEN)
                .token(MC).extraCharge(ECLExtraChargeType.CREDIT_SURCHARGE, true, "PROMPT").build();
        // A credit-surcharge eligibility lookup reports a BIN result first and then the
        // eligibility info, and the reads below follow that order.
        processor.lookupCardEligibility(hundred, token(MC), EnumSet.of(ECLCardEligibilityLookupType.CREDIT_SURCHARGE), byToken, lookups);
        assertFalse(lookups.<ECLBinLookupResult>value().isHsaCard());
        ECLExtraChargeLookupOutcome surcharge = lookups.<ECLCardEligibilityInfo>value().getExtraChargeLookupOutcome();
        assertTrue(surcharge.isAllowExtraCharge());
        // The surcharge is 3.00 on the 100.00 sale, giving a total of 100.00 + 3.00 = 103.00.
        assertEquals(usd(300), surcharge.getExtraChargeAmount());
        assertEquals(usd(10300), surcharge.getTotalAmount());

        ECLCardEligibilityLookupData swipedEuro = new ECLCardEligibilityLookupData.Builder().source(ECLCardEntryType.SWIPE)
                .encryptedTrackData(track2("4921810000000125"), "FFFF9876543210E00002", ECLTrackDataFormat.MAGTEK).build();
        processor.lookupCardEligibility(hundred, new CardTender(), EnumSet.of(ECLCardEligibilityLookupType.DCC), swipedEuro, lookups);
        assertFalse(lookups.<ECLBinLookupResult>value().isHsaCard());
        ECLCardEligibilityInfo dcc = lookups.value();
        // A DCC-only lookup carries no extra-charge outcome.
        assertNull(dcc.getExtraChargeLookupOutcome());
        assertEquals("EUR", dcc.getDccEligibilityInfo().getCardholderCurrency());
        // compareTo ignores scale, so a returned 0.91840 still counts as equal to 0.9184.
        assertEquals(0, new BigDecimal("0.9184").compareTo(dcc.getDccEligibilityInfo().getConversionRate()));

        // This lookup is read straight as eligibility info, so it is expected to arrive without a
        // BIN result before it; the fee is refused and the total stays at 100.00.
        processor.lookupCardEligibility(hundred, new CardTender(), EnumSet.of(ECLCardEligibilityLookupType.SERVICE_FEE), swipedEuro, lookups);
        ECLExtraChargeLookupOutcome fee = lookups.<ECLCardEligibilityInfo>value().getExtraChargeLookupOutcome();
        assertFalse(fee.isAllowExtraCharge());
        assertEquals(usd(10000), fee.getTotalAmount());

        // A plain card lookup reports only a BIN result, and this card is expected to be flagged
        // as an HSA card.
        processor.lookupCard(hundred, new ECLCardLookupData.Builder().cardData(new ECCSensitiveData("4622630000000004")).build(), lookups);
        assertTrue(lookups.<ECLBinLookupResult>value().isHsaCard());

        // A DCC lookup with the token as its source is refused as a bad request.
        processor.lookupCardEligibility(hundred, token(MC), EnumSet.of(ECLCardEligibilityLookupType.DCC), byToken, lookups);
        assertEquals(Codes.ECLTransactionRequestBad, failure(next(lookups.events)));
    }

    @Test
    void dccDecisionCompletesTheSaleInTheChosenCurrency() {
        ECLAccountInterface account = createAccount(new AccountListener());
        // The sale runs twice, once accepting the offered conversion and once with a null
        // decision.
        for (ECLDccDecision decision : new ECLDccDecision[] {ECLDccDecision.ACCEPT, null}) {
            Outcomes outcomes = new Outcomes();
            CardTender euro = token("4183920771860125");
            account.getTransactionProcessor().processTransaction(sale(5000, null), euro, outcomes);
            // The first non-progress event is the DCC offer, holding the tag, the eligibility info
            // and the callback that takes the decision.
            Object[] offer = after(outcomes.events, new ArrayList<>());
            assertEquals("dcc", offer[0]);
            ECLDccEligibilityInfo info = (ECLDccEligibilityInfo) offer[1];
            assertEquals("EUR", info.getCardholderCurrency());
            ((DccDecisionCallback) offer[2]).setDccDecision(sale(5000, null), euro, info, decision);
            ECLCardTransactionOutcome outcome = (ECLCardTransactionOutcome) completed(after(outcomes.events, new ArrayList<>()));
            assertEquals(ECLTransactionAuthorizationResult.APPROVED, outcome.getAuthorizationResult());
            // The authorized amount stays 50.00 USD in both passes.
            assertEquals(usd(5000), outcome.getAmountAuthorized());
            if (decision == ECLDccDecision.ACCEPT) {
                // Accepting settles the cardholder amount in EUR exactly as offered, while a null
                // decision attaches no DCC amount.
                assertEquals("EUR", outcome.getDccAmount().getCardholderCurrency());
                assertEquals(info.getCardholderAmount(), outcome.getDccAmount().getCardholderAmount());
            } else {
                assertNull(outcome.getDccAmount());
            }
        }
    }
}
