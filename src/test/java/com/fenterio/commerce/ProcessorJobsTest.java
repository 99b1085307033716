/*
 * Runs the transaction processor through its main jobs against the gateway from GatewayTestBase:
 * cash and token sales, the pre-authorization cycle, linked refunds, voids, OCT funding that
 * settles open transactions, capability queries, and how credential, configuration, rule and
 * gateway failures are reported. Each test creates its own account. token builds a credit tender
 * from a vault token, credit builds a credit tender with no card data for jobs that name an
 * earlier transaction, approved asserts an approved outcome of a given type and amount, and sale
 * chains these to return the new sale's identifier.
 */
package com.fenterio.commerce;

import static com.fenterio.commerce.ECLTransactionType.PRE_AUTH;
import static com.fenterio.commerce.ECLTransactionType.PRE_AUTH_COMPLETE;
import static com.fenterio.commerce.ECLTransactionType.PRE_AUTH_DELETE;
import static com.fenterio.commerce.ECLTransactionType.PRE_AUTH_INCREMENT;
import static com.fenterio.commerce.ECLTransactionType.SALE;
import static com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult.APPROVED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTaxType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProcessorJobsTest extends GatewayTestBase {
    /**
     * Both values are sent as vault tokens in the tokenized card number field, not as card
     * numbers.
     */
    static final String VISA = "4928370106211111";
    static final String MASTERCARD = "5301724460515454";

    static CardTender token(String token) {
        CardTender tender = new CardTender();
        tender.setTokenizedCardNumber(token);
        tender.setCardType(ECLCardType.CREDIT);
        return tender;
    }

    static CardTender credit() {
        // Carries no card data; used for jobs that point at an earlier transaction by identifier,
        // such as refunds, voids, completions and funding.
        CardTender tender = new CardTender();
        tender.setCardType(ECLCardType.CREDIT);
        return tender;
    }

    /**
     * Fails the test unless the outcome is approved with the given type and exactly the given
     * amount in USD cents.
     */
    static ECLTransactionOutcome approved(Object[] event, ECLTransactionType type, long cents) {
        ECLTransactionOutcome outcome = completed(event);
        assertEquals(APPROVED, outcome.getAuthorizationResult());
        assertEquals(type, outcome.getTransactionType());
        assertEquals(usd(cents), outcome.getAmountAuthorized());
        return outcome;
    }

    static String sale(ECLAccountInterface account, String token, long cents) {
        return approved(process(account, new CurrencyTransaction(SALE, usd(cents)), token(token)), SALE, cents).getIdentifier();
    }

    @Test
    void cashSaleAndCashRefund() {
        ECLAccountInterface account = createAccount(new AccountListener());
        CurrencyTransaction sale = new CurrencyTransaction(SALE, usd(1000));
        sale.setTaxes(List.of(new ECLTax(ECLTaxType.SALE_GENERAL, usd(80))));
        sale.setDiscount(usd(100));
        ECLTransactionOutcome outcome = completed(process(account, sale, new CashTender()));
        assertEquals(APPROVED, outcome.getAuthorizationResult());
        assertEquals(ECLTenderType.CASH, outcome.getTenderType());
        assertEquals(SALE, outcome.getTransactionType());
        // Tax is added and the discount subtracted: 1000 + 80 - 100 = 980 cents.
        assertEquals(usd(980), outcome.getAmountAuthorized());

        // A standalone refund needs no earlier sale to refer to.
        outcome = completed(process(account, new StandaloneRefundTransaction(usd(300)), new CashTender()));
        assertEquals(APPROVED, outcome.getAuthorizationResult());
        assertEquals(ECLTenderType.CASH, outcome.getTenderType());
        assertEquals(ECLTransactionType.REFUND, outcome.getTransactionType());
        assertEquals(usd(300), outcome.getAmountAuthorized());
    }

    @Test
    void tokenSale() {
        ECLAccountInterface account = createAccount(new AccountListener());
        ECLCardTransactionOutcome outcome = (ECLCardTransactionOutcome) approved(
                process(account, new CurrencyTransaction(SALE, usd(2500)), token(VISA)), SALE, 2500);
        assertEquals(ECLCardEntryType.TOKEN, outcome.getCardEntryType());
        // The auth code must be exactly six digits, and the code itself is shown as the failure
        // message.
        assertTrue(outcome.getAuthCode().matches("\\d{6}"), outcome.getAuthCode());
        // The PAN is masked to twelve asterisks plus the last four, and the token comes back
        // unchanged.
        assertEquals("************1111", outcome.getMaskPan());
        assertEquals(VISA, outcome.getToken());
    }

    @Test
    void preAuthIsIncreasedAndCompletedAndAnotherIsDeleted() {
        ECLAccountInterface account = createAccount(new AccountListener());
        String held = approved(process(account, new CurrencyTransaction(PRE_AUTH, usd(4000)), token(MASTERCARD)), PRE_AUTH, 4000).getIdentifier();
        CurrencyTransaction increment = new CurrencyTransaction(PRE_AUTH_INCREMENT, usd(1500));
        increment.setOriginalTransactionIdentifier(held);
        // The increment is reported as a PRE_AUTH whose authorized amount is the new total, 4000 +
        // 1500 = 5500.
        approved(process(account, increment, token(MASTERCARD)), PRE_AUTH, 5500);
        ECLCardTransactionOutcome completed = (ECLCardTransactionOutcome) approved(
                process(account, new PreAuthCompletionTransaction(PRE_AUTH_COMPLETE, held, usd(5000)), credit()), PRE_AUTH_COMPLETE, 5000);
        assertEquals(usd(5000), completed.getAmountRequested());

        String other = approved(process(account, new CurrencyTransaction(PRE_AUTH, usd(2000)), token(VISA)), PRE_AUTH, 2000).getIdentifier();
        ECLCardTransactionOutcome deleted = (ECLCardTransactionOutcome) completed(
                process(account, new PreAuthCompletionTransaction(PRE_AUTH_DELETE, other, usd(0)), credit()));
        assertEquals(PRE_AUTH_DELETE, deleted.getTransactionType());
        assertEquals(other, deleted.getIdentifier());
    }

    @Test
    void linkedRefundOfATokenSale() {
        ECLAccountInterface account = createAccount(new AccountListener());
        String id = sale(account, VISA, 2000);
        // Refunds 7.50 of the 20.00 sale.
        approved(process(account, new LinkedRefundTransaction(id, usd(750)), credit()), ECLTransactionType.REFUND, 750);
    }

    @Test
    void voidOfASale() {
        ECLAccountInterface account = createAccount(new AccountListener());
        String id = sale(account, MASTERCARD, 1200);
        // Voiding the full amount leaves the sale in the VOID state.
        ECLCardTransactionOutcome outcome = (ECLCardTransactionOutcome) completed(process(account, new VoidTransaction(id, usd(1200)), credit()));
        assertEquals(ECLTransactionType.VOID, outcome.getTransactionType());
        assertEquals(ECLTransactionState.VOID, outcome.getState());
    }

    @Test
    void octFundingSettlesTheOpenTransactions() {
        ECLAccountInterface account = createAccount(new AccountListener());
        // A first funding run clears the batch, so the figures checked below cover only the
        // transactions made after it.
        completed(process(account, new OctFundingTransaction(), credit()));
        sale(account, VISA, 1000);
        String id = sale(account, MASTERCARD, 500);
        // Its outcome is not checked; this call only adds a refund to the batch.
        process(account, new LinkedRefundTransaction(id, usd(200)), credit());
        completed(process(account, new CurrencyTransaction(SALE, usd(700)), new CashTender()));

        // Settled are two card sales and one refund, so the count is 3 and the signed amount is
        // 1000 + 500 - 200 = 1300; the cash sale is in neither figure.
        ECLOctFundingTransactionOutcome outcome = (ECLOctFundingTransactionOutcome) completed(process(account, new OctFundingTransaction(), credit()));
        assertEquals(ECLTransactionAuthorizationResult.SCHEDULED_FOR_SETTLEMENT, outcome.getAuthorizationResult());
        assertEquals("3", outcome.getSettleTransactionCount());
        assertEquals(1300, outcome.getSettleTransactionAmount().getSignedAmount());
        // Nothing is left open, so a further run reports an empty batch with a count of "0".
        outcome = (ECLOctFundingTransactionOutcome) completed(process(account, new OctFundingTransaction(), credit()));
        assertEquals(ECLTransactionAuthorizationResult.EMPTY_BATCH, outcome.getAuthorizationResult());
        assertEquals("0", outcome.getSettleTransactionCount());
    }

    @Test
    void capabilityQueries() {
        TransactionProcessor processor = createAccount(new AccountListener()).getTransactionProcessor();
        // Sales take card or cash, while voids take only card.
        assertEquals(EnumSet.of(ECLTenderType.CARD, ECLTenderType.CASH), processor.getSupportedTendersForTransaction(SALE));
        assertEquals(EnumSet.of(ECLTenderType.CARD), processor.getSupportedTendersForTransaction(ECLTransactionType.VOID));
        assertEquals(EnumSet.of(ECLCardType.CREDIT), processor.getSupportedCardTypesForCardTransaction(PRE_AUTH_COMPLETE));
        assertTrue(processor.getSupportedCardEntryTypesForCardTransaction(SALE).contains(ECLCardEntryType.TOKEN));
        assertEquals(EnumSet.of(ECLCardEntryType.SWIPE), processor.getSupportedCardEntryTypesForCardTransaction(ECLTransactionType.BALANCE_INQUIRY));
        // Tip adjust accepts no card entry type at all.
        assertTrue(processor.getSupportedCardEntryTypesForCardTransaction(ECLTransactionType.TIP_ADJUST).isEmpty());
    }

    @Test
    void credentialsThatWentBlankFailTheTransaction() {
        AccountListener listener = new AccountListener();
        ECLAccountInterface account = createAccount(listener);
        // Blanking the PIN after the account was created makes the next transaction, even a cash
        // one, fail on credentials.
        listener.pin = "";
        assertEquals(ECLCommerceError.Codes.ECLTransactionInvalidCredentials,
                failure(process(account, new CurrencyTransaction(SALE, usd(500)), new CashTender())));
    }

    @Test
    void accountWithoutTerminalConfigurationFailsTheTransaction() {
        AccountListener listener = new AccountListener();
        listener.pin = "WRONG";
        // Built directly, with a wrong PIN and an executor that runs each callback on the calling
        // thread; the listener's first event must be a failure.
        ECLAccountInterface account = ECLCommerce.createAccount(listener, Runnable::run);
        assertEquals("failed", next(listener.events)[0]);
        // After that failed setup, a token sale is refused for lacking a terminal configuration.
        assertEquals(ECLCommerceError.Codes.ECLTransactionInvalidTerminalConfiguration,
                failure(process(account, new CurrencyTransaction(SALE, usd(500)), token(VISA))));
    }

    @Test
    void preAuthRulesRejectTaxOnCompletionAndAnyGratuity() {
        ECLAccountInterface account = createAccount(new AccountListener());
        PreAuthCompletionTransaction completion = new PreAuthCompletionTransaction(PRE_AUTH_COMPLETE, "unused", usd(1000));
        // Even a zero tax is enough, because a completion may carry only a total amount.
        completion.setTaxes(List.of(new ECLTax(ECLTaxType.SALE_GENERAL, usd(0))));
        // The identifier matches no transaction, yet the rule error is what comes back.
        assertEquals(ECLCommerceError.Codes.ECLTransactionOnlyAllowsTotalAmount, failure(process(account, completion, credit())));

        CurrencyTransaction preAuth = new CurrencyTransaction(PRE_AUTH, usd(1000));
        // A gratuity is refused on a pre-auth and on its completion alike.
        preAuth.setTotalGratuity(usd(100));
        assertEquals(ECLCommerceError.Codes.ECLTransactionTipAmountInvalid, failure(process(account, preAuth, token(VISA))));
        PreAuthCompletionTransaction tipped = new PreAuthCompletionTransaction(PRE_AUTH_COMPLETE, "unused", usd(1000));
        tipped.setGratuityAmount(usd(100));
        assertEquals(ECLCommerceError.Codes.ECLTransactionTipAmountInvalid, failure(process(account, tipped, credit())));
    }

    @Test
    void gatewayRefusalsOfExcessiveRefundAndUnknownVoidAreMapped() {
        ECLAccountInterface account = createAccount(new AccountListener());
        String id = sale(account, VISA, 1000);
        approved(process(account, new LinkedRefundTransaction(id, usd(600)), credit()), ECLTransactionType.REFUND, 600);
        // After 6.00 of the 10.00 sale is refunded only 4.00 remains, so a 5.00 refund is refused.
        Object[] event = process(account, new LinkedRefundTransaction(id, usd(500)), credit());
        assertEquals(ECLCommerceError.Codes.ECLTransactionAmountInvalid, failure(event));
        // The mapped commerce error holds the gateway's RefundExcessive error as its first nested
        // error.
        assertEquals(ECLConvergeError.Codes.RefundExcessive, ((ECLConvergeError) ((ECLCommerceError) event[1]).getErrors().get(0)).getCode());
        assertEquals(ECLCommerceError.Codes.ECLTransactionInvalidTransactionId,
                failure(process(account, new VoidTransaction("031525A99999-00000000", usd(1000)), credit())));
    }

    @Test
    void cardTheRuleDeclinesGivesADeclinedOutcome() {
        ECLAccountInterface account = createAccount(new AccountListener());
        ECLCardTransactionOutcome outcome = (ECLCardTransactionOutcome) completed(
                process(account, new CurrencyTransaction(SALE, usd(1005)), token(VISA)));
        assertEquals(ECLTransactionAuthorizationResult.DECLINED, outcome.getAuthorizationResult());
        assertEquals("05", outcome.getIssuerResponse());
    }
}
