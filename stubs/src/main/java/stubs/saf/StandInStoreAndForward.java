// Stands in for the store-and-forward engine: keeps stored transactions in memory and replays them through the GatewayAdapter.
package stubs.saf;

import com.fenterio.commerce.DccDecisionCallback;
import com.fenterio.commerce.ECCError;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLDccDecision;
import com.fenterio.commerce.ECLDccEligibilityInfo;
import com.fenterio.commerce.ECLStoreAndForwardFactoryInterface;
import com.fenterio.commerce.ECLStoreAndForwardInterface;
import com.fenterio.commerce.ECLStoreAndForwardListener;
import com.fenterio.commerce.ECLTenderInterface;
import com.fenterio.commerce.ECLTransactionInterface;
import com.fenterio.commerce.ECLTransactionOutcome;
import com.fenterio.commerce.ECLTransactionProcessingListener;
import com.fenterio.commerce.ECLTransactionProgress;
import com.fenterio.commerce.GatewayAdapter;
import com.fenterio.commerce.GatewayPingerCallback;
import com.fenterio.commerce.TenderRequirements;
import com.fenterio.commerce.TransactionRequirements;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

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

    private record Stored(ECLTransactionInterface transaction, ECLTenderInterface tender) {
    }

    /**
     * Stores each transaction it is offered. processOnline pings the gateway and, when it answers,
     * replays the stored transactions one after the other, oldest first, until none is left or the
     * gateway cannot be reached again; a replay the gateway refused is dropped.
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
            synchronized (StandInStoreAndForward.this) {
                stored.add(new Stored(transaction, tender));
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
                replayNext();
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

        private void replayNext() {
            Stored next;
            synchronized (StandInStoreAndForward.this) {
                next = stored.peek();
                if (next == null) {
                    replaying = false;
                    return;
                }
            }
            gateway.processTransaction(next.transaction(), next.tender(), new ECLTransactionProcessingListener() {
                @Override
                public void transactionDidComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
                    drop(next);
                    listener.storedTransactionProcessed(transaction, outcome);
                    replayNext();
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
                        replayNext();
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
