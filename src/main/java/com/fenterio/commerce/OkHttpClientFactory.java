package com.fenterio.commerce;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.time.Duration;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds the OkHttp clients and requests of a Transport. All clients share one connection pool.
 */
class OkHttpClientFactory {

    /**
     * What the transport sends and accepts.
     */
    enum PayloadType {
        XML("application/x-www-form-urlencoded", "application/xml, text/xml");

        private final String defaultContentType;
        private final String accept;

        PayloadType(String defaultContentType, String accept) {
            this.defaultContentType = defaultContentType;
            this.accept = accept;
        }
    }

    private static final OkHttpClient baseClient = new OkHttpClient.Builder()
            .retryOnConnectionFailure(false)
            .build();

    private final PayloadType payloadType;

    OkHttpClientFactory(PayloadType payloadType) {
        this.payloadType = payloadType;
    }

    /**
     * A client with the given connect, read and write timeout that connects through the proxy, or
     * directly when proxyInfo is null. Failed requests are not retried, so a payment is never
     * posted twice.
     */
    OkHttpClient createClient(int timeoutSeconds, ECLProxyInfo proxyInfo, Interceptor networkInterceptor) {
        Duration timeout = Duration.ofSeconds(timeoutSeconds);
        Proxy proxy = proxyInfo == null ? Proxy.NO_PROXY
                : new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxyInfo.getHost(), proxyInfo.getPort()));
        return baseClient.newBuilder()
                .connectTimeout(timeout)
                .readTimeout(timeout)
                .writeTimeout(timeout)
                .proxy(proxy)
                .addNetworkInterceptor(networkInterceptor)
                .build();
    }

    /**
     * A POST of the content; a null content type falls back to the payload type's.
     */
    Request.Builder createRequest(URL url, String contentType, byte[] content) {
        MediaType mediaType = MediaType.get(contentType != null ? contentType : payloadType.defaultContentType);
        return new Request.Builder()
                .url(url)
                .header("Accept", payloadType.accept)
                .post(RequestBody.create(content, mediaType));
    }
}
