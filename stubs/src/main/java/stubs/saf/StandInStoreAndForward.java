// Stands in for the store-and-forward engine: keeps stored transactions in memory, within the account's limits, and replays
// them through the GatewayAdapter. Being in memory, it keeps nothing for days, so the purge day limits need nothing here.
package stubs.saf;

import com.fenterio.commerce.CashAdvanceTransaction;
import com.fenterio.commerce.CurrencyTransaction;
import com.fenterio.commerce.DccDecisionCallback;
import com.fenterio.commerce.ECCError;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLDccDecision;
import com.fenterio.commerce.ECLDccEligibilityInfo;
import com.fenterio.commerce.ECLStoreAndForwardFactoryInterface;
import com.fenterio.commerce.ECLStoreAndForwardInterface;
import com.fenterio.commerce.ECLStoreAndForwardListener;
import com.fenterio.commerce.ECLStoreAndForwardTransactionLimits;
import com.fenterio.commerce.ECLTenderInterface;
import com.fenterio.commerce.ECLTransactionInterface;
import com.fenterio.commerce.ECLTransactionOutcome;
import com.fenterio.commerce.ECLTransactionProcessingListener;
import com.fenterio.commerce.ECLTransactionProgress;
import com.fenterio.commerce.GatewayAdapter;
import com.fenterio.commerce.GatewayPingerCallback;
import com.fenterio.commerce.LinkedRefundTransaction;
import com.fenterio.commerce.OctMoneyTransferTransaction;
import com.fenterio.commerce.StandaloneRefundTransaction;
import com.fenterio.commerce.TenderRequirements;
import com.fenterio.commerce.TransactionRequirements;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

/**
 * The factory the app sets with {@code ECLCommerce.commerceFactories.setStoreAndForward}. It holds
 * the stored transactions, as a persistent engine would, so an engine created again (after
 * reinitializeStoreAndForward, or for a new account) replays what an earlier one stored.
 */
public final class StandInStoreAndForward implements ECLStoreAndForwardFactoryInterface {
    private final Deque<Stored> stored = new ArrayDeque<>();
    private boolean replaying;

    @Override
    public ECLStoreAndForwardInterface createStoreAndForward(GatewayAdapter gateway, ECLStoreAndForwardListener listener, CommerceLogger logger) {
        return new Engine(gateway, listener, logger);
    }

    private record Stored(ECLTransactionInterface transaction, ECLTenderInterface tender, long amount) {
    }

    /**
     * The amount a stored transaction counts with: its subtotal or amount, 0 for one without.
     */
    private static long amount(ECLTransactionInterface t) {
        ECLMoney money = t instanceof CurrencyTransaction c ? c.getSubtotal() : t instanceof CashAdvanceTransaction c ? c.getSubtotal()
                : t instanceof StandaloneRefundTransaction r ? r.getAmount() : t instanceof LinkedRefundTransaction r ? r.getAmount()
                : t instanceof OctMoneyTransferTransaction o ? o.getAmount() : null;
        return money == null ? 0 : money.getAmount();
    }

    /**
     * Stores each transaction it is offered within the account's limits: the transaction's amount,
     * and the stored total and count. processOnline pings the gateway and, when it answers, replays
     * the stored transactions oldest first, waiting between two replays a time within the limits'
     * delays, until none is left or the gateway cannot be reached again; a replay the gateway
     * refused is dropped.
     */
    private final class Engine implements ECLStoreAndForwardInterface, GatewayPingerCallback {
        private final GatewayAdapter gateway;
        private final ECLStoreAndForwardListener listener;
        private final CommerceLogger logger;

        Engine(GatewayAdapter gateway, ECLStoreAndForwardListener listener, CommerceLogger logger) {
            this.gateway = gateway;
            this.listener = listener;
            this.logger = logger;
        }

        @Override
        public boolean storeTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender) {
            ECLStoreAndForwardTransactionLimits limits = gateway.getStoreAndForwardTransactionLimits();
            long amount = amount(transaction);
            synchronized (StandInStoreAndForward.this) {
                if (amount > limits.getMaximumIndividualTransactionAmount() || stored.size() >= limits.getMaximumTotalUnprocessedTransactionCount()
                        || stored.stream().mapToLong(Stored::amount).sum() + amount > limits.getMaximumTotalUnprocessedTransactionAmount()) {
                    logger.info("SAF: not stored, past the limits: " + transaction.getType());
                    return false;
                }
                stored.add(new Stored(transaction, tender, amount));
            }
            logger.info("SAF: stored " + transaction.getType());
            return true;
        }

        @Override
        public void processOnline() {
            synchronized (StandInStoreAndForward.this) {
                if (replaying || stored.isEmpty()) {
                    return;
                }
                replaying = true;
            }
            gateway.ping(this);
        }

        @Override
        public void pingDone(boolean reachable) {
            if (reachable) {
                replayNext(false);
            } else {
                stop("SAF: the gateway is not ready, replay postponed");
            }
        }

        @Override
        public void pingFailed(ECCError error) {
            stop("SAF: gateway not reached, replay postponed: " + error);
        }

        private void stop(String reason) {
            logger.info(reason);
            synchronized (StandInStoreAndForward.this) {
                replaying = false;
            }
        }

        private void replayNext(boolean afterReplay) {
            Stored next;
            synchronized (StandInStoreAndForward.this) {
                next = stored.peek();
                if (next == null) {
                    replaying = false;
                    return;
                }
            }
            ECLStoreAndForwardTransactionLimits limits = gateway.getStoreAndForwardTransactionLimits();
            long delay = afterReplay ? ThreadLocalRandom.current().nextLong(limits.getMinimumMillisecondDelayBetweenTransactions(),
                    limits.getMaximumMillisecondDelayBetweenTransactions() + 1L) : 0;
            CompletableFuture.delayedExecutor(delay, TimeUnit.MILLISECONDS).execute(() -> replay(next));
        }

        private void replay(Stored next) {
            gateway.processTransaction(next.transaction(), next.tender(), new ECLTransactionProcessingListener() {
                @Override
                public void transactionDidComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
                    drop(next);
                    listener.storedTransactionProcessed(transaction, outcome);
                    replayNext(true);
                }

                @Override
                public void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender, List<ECCError> errors) {
                    boolean unreachable = errors.stream().anyMatch(error -> error instanceof ECLCommerceError
                            && ((ECLCommerceError) error).getCode() == ECLCommerceError.Codes.ECLTransportCommunicationFailure);
                    if (!unreachable) {
                        drop(next);
                    }
                    listener.storedTransactionFailed(transaction, errors);
                    if (unreachable) {
                        stop("SAF: gateway lost, replay postponed");
                    } else {
                        replayNext(true);
                    }
                }

                @Override
                public void requireDccDecision(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLDccEligibilityInfo info, DccDecisionCallback callback) {
                    callback.setDccDecision(transaction, tender, info, ECLDccDecision.REJECT);
                }

                @Override
                public void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface transaction, Object details) {
                }

                @Override
                public void shouldProvideInformation(ECLTransactionInterface transaction, ECLTenderInterface tender,
                        TransactionRequirements transactionRequirements, TenderRequirements tenderRequirements) {
                    transactionDidFail(transaction, tender, Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad)));
                }
            });
        }

        private void drop(Stored item) {
            synchronized (StandInStoreAndForward.this) {
                stored.remove(item);
            }
        }
    }
}
