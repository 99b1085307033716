/*
 * Runs one session end to end against a local gateway. It points the library's factory at that
 * gateway's URL, creates an account for the Merchant settings, processes a cash sale and a
 * tokenized card sale, and then searches for the token sale by the identifier the gateway
 * returned. Each listener-based library call becomes a blocking one: the listener settles a
 * CompletableFuture and the code waits on it, so every step finishes before the next one starts.
 */
package example;

import com.fenterio.commerce.CardTender;
import com.fenterio.commerce.CashTender;
import com.fenterio.commerce.CurrencyTransaction;
import com.fenterio.commerce.DccDecisionCallback;
import com.fenterio.commerce.ECCError;
import com.fenterio.commerce.ECCSensitiveData;
import com.fenterio.commerce.ECLAccountInformation;
import com.fenterio.commerce.ECLAccountInterface;
import com.fenterio.commerce.ECLCardType;
import com.fenterio.commerce.ECLCommerce;
import com.fenterio.commerce.ECLConvergeAccountListener;
import com.fenterio.commerce.ECLConvergeExtension;
import com.fenterio.commerce.ECLDccEligibilityInfo;
import com.fenterio.commerce.ECLDefaultConvergeFactory;
import com.fenterio.commerce.ECLProxyInfo;
import com.fenterio.commerce.ECLServerType;
import com.fenterio.commerce.ECLStoreAndForwardListener;
import com.fenterio.commerce.ECLTenderInterface;
import com.fenterio.commerce.ECLTransactionInterface;
import com.fenterio.commerce.ECLTransactionOutcome;
import com.fenterio.commerce.ECLTransactionProcessingListener;
import com.fenterio.commerce.ECLTransactionProgress;
import com.fenterio.commerce.ECLTransactionSearchCriteriaInterface;
import com.fenterio.commerce.ECLTransactionSearchListener;
import com.fenterio.commerce.ECLTransactionSearchResult;
import com.fenterio.commerce.ECLTransactionType;
import com.fenterio.commerce.TenderRequirements;
import com.fenterio.commerce.TransactionRequirements;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;

import deckard.content.Context;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import stubs.gateway.StandInGateway;

/**
 * Starts the stand-in gateway, points the library at it, creates an account, runs a cash sale and
 * a token sale and searches the token sale by its identifier, printing what the gateway answered.
 */
public class ConvergeExample {

    public static void main(String[] args) throws Exception {
        StandInGateway gateway = StandInGateway.start(0);
        // The override is installed before createAccount, so the account built afterwards can
        // direct its requests at the local gateway.
        ECLConvergeExtension.Instance.setConvergeFactory(new ECLDefaultConvergeFactory() {
            @Override
            public String getServerUrl(ECLServerType serverType) {
                // The server type is ignored, so every type, DEMO included, resolves to this one
                // URL.
                return gateway.getBaseUrl();
            }
        });

        Merchant merchant = new Merchant();
        // Runnable::run makes the dispatcher run each callback straight away on whatever thread
        // delivers it, and the futures here complete on that thread.
        ECLAccountInterface account = ECLCommerce.createAccount(merchant, Runnable::run);
        // Blocks until one of Merchant's three retrieval callbacks settles the future. A failed
        // retrieval makes get throw an ExecutionException that wraps the IllegalStateException.
        ECLAccountInformation information = merchant.information.get();
        System.out.println("Account: " + information.getName() + ", " + information.getCurrencyCode()
                + ", cards " + information.getSupportedCardBrands());

        // The same amount object is used for both sales.
        ECLMoney amount = new ECLMoney(ECLCurrencyCode.USD, 1250);
        print("Cash sale", process(account, new CurrencyTransaction(ECLTransactionType.SALE, amount), new CashTender()));

        CardTender token = new CardTender();
        // The card sale carries a tokenized card number, its expiration date and a card type in
        // place of card data read from a reader.
        token.setTokenizedCardNumber("4928370106211111");
        token.setTokenExpirationDate("1230");
        token.setCardType(ECLCardType.CREDIT);
        ECLTransactionOutcome tokenSale = process(account, new CurrencyTransaction(ECLTransactionType.SALE, amount), token);
        print("Token sale", tokenSale);

        // The criteria object comes from the historian and is narrowed to the identifier of the
        // token sale's outcome.
        ECLTransactionSearchCriteriaInterface criteria = account.getHistorian().transactionSearchCriteria();
        criteria.setTransactionIdentifier(tokenSale.getIdentifier());
        // This uses the same blocking pattern as process. The next argument of the success
        // callback is ignored, so only the results delivered in that one call are printed.
        CompletableFuture<List<ECLTransactionSearchResult>> found = new CompletableFuture<>();
        account.getHistorian().search(criteria, new ECLTransactionSearchListener() {
            @Override public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface c, String next, List<ECLTransactionSearchResult> results) { found.complete(results); }
            @Override public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface c, ECCError error) { found.completeExceptionally(new IllegalStateException(String.valueOf(error))); }
        });
        // If the search fails, join throws a CompletionException that wraps the
        // IllegalStateException.
        for (ECLTransactionSearchResult result : found.join()) {
            System.out.println("Search by id: " + result.getType() + ", " + result.getState() + ", amount " + result.getAmount());
        }
        gateway.stop();
    }

    private static void print(String what, ECLTransactionOutcome outcome) {
        System.out.println(what + ": " + outcome.getAuthorizationResult() + ", id " + outcome.getIdentifier()
                + ", amount " + outcome.getAmountAuthorized());
    }

    /**
     * Turns processTransaction into a blocking call: completion or failure settles the future, and
     * join waits for it. DCC decisions, progress reports and requests for more information get no
     * answer, so a transaction that waits on one of them leaves the future pending and join never
     * returns.
     */
    private static ECLTransactionOutcome process(ECLAccountInterface account, ECLTransactionInterface transaction, ECLTenderInterface tender) {
        CompletableFuture<ECLTransactionOutcome> result = new CompletableFuture<>();
        account.getTransactionProcessor().processTransaction(transaction, tender, new ECLTransactionProcessingListener() {
            @Override public void transactionDidComplete(ECLTransactionInterface t, ECLTenderInterface d, ECLTransactionOutcome outcome) { result.complete(outcome); }
            // All errors are folded into one message through List.toString.
            @Override public void transactionDidFail(ECLTransactionInterface t, ECLTenderInterface d, List<ECCError> errors) { result.completeExceptionally(new IllegalStateException(errors.toString())); }
            @Override public void requireDccDecision(ECLTransactionInterface t, ECLTenderInterface d, ECLDccEligibilityInfo info, DccDecisionCallback callback) { }
            @Override public void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface t, Object details) { }
            @Override public void shouldProvideInformation(ECLTransactionInterface t, ECLTenderInterface d, TransactionRequirements r, TenderRequirements s) { }
        });
        return result.join();
    }

    /** The app's merchant settings: the stand-in gateway's test merchant. */
    private static class Merchant implements ECLConvergeAccountListener {
        /**
         * Settled by the first retrieval callback to run. Later calls to complete or
         * completeExceptionally have no effect, so a later retrieval does not change what main has
         * read.
         */
        final CompletableFuture<ECLAccountInformation> information = new CompletableFuture<>();

        /**
         * DEMO is returned here, but the factory override above maps every server type to the same
         * URL.
         */
        @Override public ECLServerType getServerType() { return ECLServerType.DEMO; }
        @Override public ECLProxyInfo getProxyInfo() { return null; }
        /**
         * The merchant id, user id and PIN are each wrapped in ECCSensitiveData and returned as
         * fixed values for the given account.
         */
        @Override public ECCSensitiveData getMerchantId(ECLAccountInterface account) { return new ECCSensitiveData("0017340"); }
        @Override public ECCSensitiveData getUserId(ECLAccountInterface account) { return new ECCSensitiveData("STANDIN"); }
        @Override public ECCSensitiveData getPin(ECLAccountInterface account) { return new ECCSensitiveData("H7Q2LMZ8V0K3W5TX9RCP4NBJ6DYF1AGE8SUQ2W7KM4XZ0VLT3HRB6CND9PYJ5FGA"); }
        @Override public ECCSensitiveData getPartnerAppId(ECLAccountInterface account) { return null; }
        @Override public ECCSensitiveData getVendorId(ECLAccountInterface account) { return new ECCSensitiveData("SC000777"); }
        @Override public ECCSensitiveData getVendorAppName(ECLAccountInterface account) { return new ECCSensitiveData("STANDIN POS"); }
        @Override public ECCSensitiveData getVendorAppVersion(ECLAccountInterface account) { return new ECCSensitiveData("1.0.0"); }
        @Override public Context getApplicationContext() { return null; }
        @Override public ECLStoreAndForwardListener getStoreAndForwardListener() { return null; }
        @Override public void accountInformationRetrievalDidSucceed(ECLAccountInterface account, ECLAccountInformation info) { information.complete(info); }
        /**
         * Information taken from the cache completes the same future as information from the
         * gateway, so main cannot tell the two apart.
         */
        @Override public void accountInformationRetrievalDidSucceedFromCache(ECLAccountInterface account, ECLAccountInformation info) { information.complete(info); }
        @Override public void accountInformationRetrievalDidFail(ECLAccountInterface account, ECCError error) { information.completeExceptionally(new IllegalStateException(String.valueOf(error))); }
    }
}
