/*
 * Runs card transactions through StandInCardReader devices against the gateway and checks each
 * outcome: swiped, PIN debit, EBT and chip sales, refunds, cash advance, money transfer, device
 * key updates and signature upload. Each test selects a reader on a fresh account and loads the
 * card data the reader will present next through swipe, insert or pin. It then processes
 * transactions one after another with the helpers of GatewayTestBase. Because the reader keeps
 * whatever card data was loaded last, each swipe or pin call changes what every following
 * transaction in that test reads.
 */
package com.fenterio.commerce;

import static com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult.APPROVED;
import static com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult.DECLINED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;

import stubs.reader.StandInCardReader;

class CardReaderJobsTest extends GatewayTestBase {
    static final String VISA1 = "%B4111111111111111^DOE/JANE^30121010000000000000?";
    static final String VISA2 = ";4111111111111111=30121010000000000000?";
    static final String DEBIT2 = ";4761739001010010=31121010000000000000?";
    /**
     * Chip data keyed by tag, loaded into a reader with insert.
     */
    static final Map<String, String> VISA_CHIP = Map.of("5A", "4111111111111111", "5F24", "301231");
    static final String PIN = "8F3A0C6E2D4B1A79";

    /**
     * Creates the account, waits for its first retrieval, then makes the given reader the selected
     * device for all of the account's transactions.
     */
    static ECLAccountInterface account(StandInCardReader reader) {
        ECLAccountInterface account = createAccount(new AccountListener());
        account.getCardReaders().selectDevice(reader);
        return account;
    }

    /**
     * The amount goes to usd unchanged, so sale(1234) is a USD sale built from 1234.
     */
    static CurrencyTransaction sale(long cents) {
        return new CurrencyTransaction(ECLTransactionType.SALE, usd(cents));
    }

    /**
     * Fails the test unless the event is a completion, then checks the authorization result; the
     * result is taken as Object so any value can be compared with equals.
     */
    static ECLCardTransactionOutcome outcome(Object[] event, Object result) {
        ECLCardTransactionOutcome outcome = (ECLCardTransactionOutcome) completed(event);
        assertEquals(result, outcome.getAuthorizationResult());
        return outcome;
    }

    /** An approved chip outcome that the card accepted and the gateway updated with the chip's final results. */
    static ECLEmvCardTransactionOutcome updated(Object[] event) {
        ECLEmvCardTransactionOutcome outcome = (ECLEmvCardTransactionOutcome) outcome(event, APPROVED);
        // A chip approval counts as updated only if the update finished without error; a
        // completion the card declines takes the reversal path instead.
        assertTrue(outcome.isUpdateFinished());
        assertNull(outcome.getUpdateTransactionError());
        assertEquals("F800", outcome.getIccFinalTsi());
        return outcome;
    }

    @Test
    void swipedSalesWithTokenKeyUpdateForceAndEbt() {
        // The two readers in this test differ only in the constructor flag, and the outcomes show
        // that only the second one asks for a key update.
        StandInCardReader reader = new StandInCardReader(false).swipe(VISA1, VISA2, ECLCardType.CREDIT);
        ECLAccountInterface account = account(reader);
        CardTender tender = new CardTender();
        // With token generation requested, the approved outcome must carry a token.
        tender.setGenerateToken(true);
        ECLCardTransactionOutcome ccsale = outcome(process(account, sale(1234), tender), APPROVED);
        assertNotNull(ccsale.getToken());
        assertFalse(ccsale.isKeyUpdateNeeded());

        StandInCardReader emvReader = new StandInCardReader(true).swipe(VISA1, VISA2, ECLCardType.CREDIT);
        account.getCardReaders().selectDevice(emvReader);
        CardTender emvTender = new CardTender();
        emvTender.setGenerateToken(true);
        ECLCardTransactionOutcome emvswipe = outcome(process(account, sale(2000), emvTender), APPROVED);
        // The same card data swiped on the other reader must yield the same token.
        assertEquals(ccsale.getToken(), emvswipe.getToken());
        assertTrue(emvswipe.isKeyUpdateNeeded());

        BlockingQueue<Object[]> keyEvents = new LinkedBlockingQueue<>();
        account.setUpdateKeysListener(keysListener(keyEvents));
        // The keys listener must be set before updateKeys, since updateKeys reports only through
        // it; the second argument is passed as null here.
        account.updateKeys(emvReader, null);
        assertEquals(ECLTransactionProgress.DEVICE_KEYS_UPDATE_STARTED, next(keyEvents)[1]);
        Object[] event;
        // Skips progress and percent events, whose number is not fixed, until a completed or
        // failed event ends the update.
        do {
            event = next(keyEvents);
        } while (!"completed".equals(event[0]) && !"failed".equals(event[0]));
        assertEquals("completed", event[0]);
        // After the update the reader holds three keys in the order checked here, plus a key date,
        // and the next sale no longer asks for a key update.
        assertEquals(3, emvReader.getKeys().size());
        assertEquals("A000000003", emvReader.getKeys().get(0).getrId());
        assertEquals("20250301", emvReader.getKeyDate());
        assertFalse(outcome(process(account, sale(2100), new CardTender()), APPROVED).isKeyUpdateNeeded());

        CardTender force = new CardTender();
        // A voice referral answer with an authorization code makes the sale go through as forced,
        // and the outcome returns that same code.
        force.setVoiceReferralAnswer(true, "VR4412");
        assertEquals("VR4412", outcome(process(account, sale(4300), force), APPROVED).getAuthCode());

        // Swiping again replaces the card data on the same reader; only a second track text is
        // given, and the PIN is attached with an UNSET account type.
        emvReader.swipe(null, ";6004860000000018=30121010000000000000?", ECLCardType.EBT_FOOD_STAMP).pin(PIN, ECLAccountType.UNSET);
        assertEquals(ECLCardType.EBT_FOOD_STAMP, outcome(process(account, sale(1500), new CardTender()), APPROVED).getCardType());
    }

    @Test
    void debitCardBalanceSaleWithPinAndLinkedRefund() {
        StandInCardReader reader = new StandInCardReader(false).swipe(null, DEBIT2, ECLCardType.DEBIT).pin(PIN, ECLAccountType.CHECKING);
        ECLAccountInterface account = account(reader);
        // Worked balances: starting from balance B, the 25.00 purchase leaves B minus 2500, and
        // the linked refund of 1000 gives back B minus 2500 plus 1000, which is B minus 1500.
        long balance = outcome(process(account, new BalanceInquiryTransaction(), new CardTender()), APPROVED).getAccountBalance().getAmount();
        ECLCardTransactionOutcome purchase = outcome(process(account, sale(2500), new CardTender()), APPROVED);
        assertEquals(ECLCardType.DEBIT, purchase.getCardType());
        assertEquals(balance - 2500, purchase.getAccountBalance().getAmount());
        // The linked refund points at the purchase through the identifier from its outcome.
        ECLCardTransactionOutcome refund = outcome(process(account, new LinkedRefundTransaction(purchase.getIdentifier(), usd(1000)), new CardTender()), APPROVED);
        assertEquals(balance - 1500, refund.getAccountBalance().getAmount());
    }

    @Test
    void chipTransactionsAreCompletedByTheCard() throws Exception {
        StandInCardReader reader = new StandInCardReader(true).insert(VISA_CHIP);
        ECLAccountInterface account = account(reader);
        CurrencyTransaction chipSale = sale(3200);
        CardTender chipTender = new CardTender();
        ECLEmvCardTransactionOutcome sale = updated(process(account, chipSale, chipTender));
        // An approved chip sale must carry the issuer's authorization data for the card.
        assertNotNull(sale.getIccIssuerAuthorization());
        ECLSignatureData signature = new ECLSignatureData(new byte[] {5, 6, 7}, ECLSignatureData.Format.JPG);
        Outcomes signed = new Outcomes();
        // The signature is sent against the earlier sale outcome, so the result both arrives as a
        // new completion event and is recorded on that outcome.
        account.getTransactionProcessor().sendSignature(chipSale, chipTender, sale, signature, signed);
        assertTrue(completed(next(signed.events)).isSignatureSent());
        assertNull(sale.getSignatureError());
        // Looks up the stored sale through the search helpers of HistorianAndLookupJobsTest to
        // check the signature the gateway kept and its format.
        ECLTransactionSearchResult stored = HistorianAndLookupJobsTest.search(account, HistorianAndLookupJobsTest.byId(account, sale.getIdentifier())).get(0);
        assertEquals("BQYH", stored.getSignatureString());
        assertEquals(ECLSignatureData.Format.JPG, stored.getSignatureFormat());
        // With the gateway down, the upload still reports completion, but it carries a transport
        // failure as its signature error, and the same error is set on the original sale as its
        // update error.
        StoreAndForwardJobsTest.whileGatewayIsDown(() -> {
            account.getTransactionProcessor().sendSignature(chipSale, chipTender, sale, signature, signed);
            ECLTransactionOutcome unsent = completed(next(signed.events));
            assertEquals(ECLCommerceError.Codes.ECLTransportCommunicationFailure, ((ECLCommerceError) unsent.getSignatureError()).getCode());
            assertEquals(unsent.getSignatureError(), sale.getUpdateTransactionError());
        });
        // Cash advance and standalone refund must also finish with an update, and the money
        // transfer outcome must carry an OCT reference number.
        updated(process(account, new CashAdvanceTransaction(usd(4000)), new CardTender()));
        updated(process(account, new StandaloneRefundTransaction(usd(700)), new CardTender()));
        assertNotNull(updated(process(account, new OctMoneyTransferTransaction(usd(5000)), new CardTender())).getOctRefNumber());

        // The reader now declines at completion, so the outcome is DECLINED and the sale is
        // reversed, not updated.
        reader.declineAtCompletion(true);
        ECLEmvCardTransactionOutcome reversed = (ECLEmvCardTransactionOutcome) outcome(process(account, sale(3300), new CardTender()), DECLINED);
        assertTrue(reversed.isReverseFinished());
        assertNull(reversed.getReversalError());
        assertFalse(reversed.isUpdateFinished());
    }

    @Test
    void swipedRefundAndSignatureUpload() {
        StandInCardReader reader = new StandInCardReader(false).swipe(VISA1, VISA2, ECLCardType.CREDIT);
        ECLAccountInterface account = account(reader);
        // A standalone refund on a swiped credit card is approved like a sale.
        outcome(process(account, new StandaloneRefundTransaction(usd(900)), new CardTender()), APPROVED);

        CurrencyTransaction sale = sale(1800);
        CardTender tender = new CardTender();
        ECLTransactionOutcome approved = completed(process(account, sale, tender));
        ECLSignatureData signature = new ECLSignatureData(new byte[] {1, 2, 3, 4}, ECLSignatureData.Format.JPG);
        Outcomes outcomes = new Outcomes();
        account.getTransactionProcessor().sendSignature(sale, tender, approved, signature, outcomes);
        ECLTransactionOutcome signed = completed(next(outcomes.events));
        assertTrue(signed.isSignatureSent());
        assertNull(signed.getSignatureError());
        // A second upload for the same transaction also completes, but the server rejects it and
        // the rejection appears only as the signature error.
        account.getTransactionProcessor().sendSignature(sale, tender, approved, signature, outcomes);
        ECLTransactionOutcome again = completed(next(outcomes.events));
        assertEquals(ECLCommerceError.Codes.ECLTransactionSignatureServerRejected, ((ECLCommerceError) again.getSignatureError()).getCode());
    }

    @Test
    void harmlessMistakes() {
        // A standalone refund on this EBT cash benefit card comes back through transactionDidFail
        // with ECLTransactionRequestBad.
        StandInCardReader reader = new StandInCardReader(false).swipe(null, ";6004860000000026=30121010000000000000?", ECLCardType.EBT_CASH_BENEFIT);
        ECLAccountInterface account = account(reader);
        assertEquals(ECLCommerceError.Codes.ECLTransactionRequestBad,
                failure(process(account, new StandaloneRefundTransaction(usd(500)), new CardTender())));

        // Only the first track text is given; the outcome must be EXPIRED_CARD with issuer
        // response "54".
        reader.swipe("%B4000000000000002^OLD/CARD^20011010000000000000?", null, ECLCardType.CREDIT);
        assertEquals("54", outcome(process(account, sale(1000), new CardTender()), ECLTransactionAuthorizationResult.EXPIRED_CARD).getIssuerResponse());

        AccountListener wrongPin = new AccountListener();
        wrongPin.pin = "WRONG";
        // The createAccount helper consumes the failed retrieval without checking it, so this
        // account is left with bad credentials for the key update below.
        ECLAccountInterface unconfigured = createAccount(wrongPin);
        BlockingQueue<Object[]> keyEvents = new LinkedBlockingQueue<>();
        unconfigured.setUpdateKeysListener(keysListener(keyEvents));
        unconfigured.updateKeys(reader, null);
        // The update still reports that it started before it fails with ECLTransactionRequestBad.
        assertEquals(ECLTransactionProgress.DEVICE_KEYS_UPDATE_STARTED, next(keyEvents)[1]);
        Object[] failed = next(keyEvents);
        assertEquals("failed", failed[0]);
        assertEquals(ECLCommerceError.Codes.ECLTransactionRequestBad, ((ECLCommerceError) failed[1]).getCode());
    }

    /**
     * Turns each of the four update callbacks into a queue event; percent events keep only the
     * percentage, not the operation.
     */
    static ECLUpdateKeysListener keysListener(BlockingQueue<Object[]> events) {
        return new ECLUpdateKeysListener() {
            @Override public void updateKeysProgress(ECLTransactionProgress progress) { events.add(new Object[] {"progress", progress}); }
            @Override public void updateKeysPercentComplete(int percent, ECLCardReaderUpdateOperation operation) { events.add(new Object[] {"percent", percent}); }
            @Override public void updateKeysCompleted() { events.add(new Object[] {"completed"}); }
            @Override public void updateKeysFailed(ECCError error) { events.add(new Object[] {"failed", error}); }
        };
    }
}
