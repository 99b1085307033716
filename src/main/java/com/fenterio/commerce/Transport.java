/*
 * Sends each request as an HTTP call through OkHttp on a thread pool shared by all instances.
 * Every issued request is held as an Exchange in a pending set until its result is decided.
 * Exchange.finish lets only one side win, either the worker reporting the result or
 * cancelRequestsForClass, so a receiver hears about a request once. The sendMarker interceptor
 * records whether the request went out, which decides between requestNotIssued and
 * actUponBadResponse when a failure occurs.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import deckard.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts requests to one server, each on a background thread. Every issued request ends in exactly
 * one of: receiver.requestDone (a response was parsed, whatever its HTTP status),
 * receiver.requestNotIssued (nothing was sent), receiver.requestCancelled, or
 * request.actUponBadResponse(receiver) (sent, but no readable response).
 */
class Transport {
    private static final Logger logger = LoggerFactory.getLogger(Transport.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, Transport.class.getName());

    /**
     * A cached pool creates threads as needed and reuses idle ones. The threads are daemons, so
     * pending requests do not keep the JVM alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "commerce-transport");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Runs once the connection is open, just before the request is written.
     */
    private static final Interceptor sendMarker = chain -> {
        // Requests without an Exchange tag pass through unchanged.
        Exchange exchange = chain.request().tag(Exchange.class);
        if (exchange != null) {
            // The flag is set before proceed, so a failure while writing or reading is reported as
            // a request that was sent.
            exchange.sent = true;
        }
        return chain.proceed(chain.request());
    };

    private final ECCTransportServerInfo serverInfo;
    private final OkHttpClientFactory clientFactory;
    /**
     * The set is concurrent because worker threads remove entries while cancelRequestsForClass
     * iterates over it on the caller's thread.
     */
    private final Set<Exchange> pending = ConcurrentHashMap.newKeySet();

    /**
     * Basic authentication is encoded by OkHttp, so base64 is not needed here.
     */
    Transport(ECCTransportServerInfo serverInfo, Base64 base64, OkHttpClientFactory.PayloadType payloadType) {
        this.serverInfo = serverInfo;
        this.clientFactory = new OkHttpClientFactory(payloadType);
    }

    /**
     * Returns false, and calls nothing, when there is no request or receiver or the request has no
     * content. Otherwise the exchange runs on a background thread and this returns true.
     */
    boolean issueRequest(TransportRequest request, ECCTransportReceiver<?> receiver) {
        if (request == null || receiver == null) {
            return false;
        }
        byte[] content;
        try {
            // If building the content throws, issueRequest returns false and no receiver method is
            // called, just as when the content is null.
            content = request.getContent();
        } catch (RuntimeException e) {
            commerceLogger.error("issueRequest: cannot build " + request.getClass().getSimpleName(), e);
            return false;
        }
        if (content == null) {
            return false;
        }
        Exchange exchange = new Exchange(request, receiver, content);
        // The exchange is added before it is handed to the executor, so a cancel issued before the
        // worker starts still finds it.
        pending.add(exchange);
        executor.execute(exchange);
        return true;
    }

    /**
     * Cancels the pending requests whose receiver is an instance of receiverClass. Each such
     * receiver gets requestCancelled and nothing else for that request.
     */
    void cancelRequestsForClass(Class<?> receiverClass) {
        // Iteration over the concurrent set is weakly consistent, so an exchange added during the
        // loop may or may not be seen.
        for (Exchange exchange : pending) {
            // cancel returns false for an exchange that has already finished, so a receiver that
            // got requestDone never also gets requestCancelled.
            if (receiverClass.isInstance(exchange.receiver) && exchange.cancel()) {
                commerceLogger.info("cancelled " + exchange.request.getClass().getSimpleName());
                // This callback runs on the thread that called cancelRequestsForClass, not on a
                // transport thread.
                exchange.receiver.requestCancelled(exchange.request);
            }
        }
    }

    private final class Exchange implements Runnable {
        final TransportRequest request;
        final ECCTransportReceiver<?> receiver;
        private final byte[] content;
        volatile boolean sent;
        /**
         * call and finished are read and written only while holding this exchange's monitor.
         */
        private Call call;
        private boolean finished;

        Exchange(TransportRequest request, ECCTransportReceiver<?> receiver, byte[] content) {
            this.request = request;
            this.receiver = receiver;
            this.content = content;
        }

        @Override
        public void run() {
            String name = request.getClass().getSimpleName();
            Response response;
            try {
                Request.Builder builder = clientFactory.createRequest(serverInfo.getUrl(), request.getContentType(), content)
                        .tag(Exchange.class, this);
                if (serverInfo.isUsernamePasswordRequired()) {
                    builder.header("Authorization", Credentials.basic(
                            serverInfo.getUsername().getData(), serverInfo.getPassword().getData(), StandardCharsets.UTF_8));
                }
                Request httpRequest = builder.build();
                Call newCall = clientFactory.createClient(request.getTimeoutSeconds(), serverInfo.getProxyInfo(), sendMarker)
                        .newCall(httpRequest);
                // If a cancel arrived before the call existed, the worker stops here and nothing
                // is sent. Otherwise the call is stored so that a later cancel can abort it.
                synchronized (this) {
                    if (finished) {
                        return;
                    }
                    call = newCall;
                }
                commerceLogger.debug("POST " + name + " to " + httpRequest.url());
                // This blocks the worker thread. A cancel from another thread makes it throw, and
                // then finish returns false, so nothing more is reported.
                response = newCall.execute();
            } catch (IOException | RuntimeException e) {
                // A failure after a cancel is ignored, because the receiver has already been told
                // via requestCancelled.
                if (!finish()) {
                    return;
                }
                if (sent) {
                    commerceLogger.error("no response to " + name, e);
                    request.actUponBadResponse(receiver);
                } else {
                    commerceLogger.error("could not send " + name, e);
                    receiver.requestNotIssued(request, new ECLCommerceError(ECLCommerceError.Codes.ECLTransportCommunicationFailure));
                }
                return;
            }
            boolean readable = true;
            try (ResponseBody body = response.body()) {
                commerceLogger.debug("HTTP " + response.code() + " for " + name);
                // The status is set before parsing, so any HTTP status, including an error code,
                // leads to requestDone as long as the body parses.
                request.setResponseStatus(response.code());
                request.parseResponse(body.byteStream());
            } catch (IOException | RuntimeException e) {
                commerceLogger.error("unreadable response to " + name, e);
                readable = false;
            }
            // Parsing happens before finish, so a cancel that lands while the response is being
            // read wins and the parsed result is dropped.
            if (!finish()) {
                return;
            }
            if (readable) {
                receiver.requestDone(request);
            } else {
                request.actUponBadResponse(receiver);
            }
        }

        /**
         * @return true for the first caller only, who then reports the result
         */
        synchronized boolean finish() {
            if (finished) {
                return false;
            }
            finished = true;
            // Removing the exchange here means cancelRequestsForClass no longer sees it once a
            // result has been reported.
            pending.remove(this);
            return true;
        }

        synchronized boolean cancel() {
            if (!finish()) {
                return false;
            }
            // call is still null when the cancel comes before run stores it. run then sees
            // finished and returns without sending.
            if (call != null) {
                call.cancel();
            }
            return true;
        }
    }
}
