// Stand-in for the payment gateway: a small HTTP server on 127.0.0.1 that computes every answer from the request and its own state.
package stubs.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves {@code <base>accountxml.do} (terminal setup) and {@code <base>processxml.do} (everything
 * else) for the merchant, rules and test cards of {@code /stubs/gateway/gateway.properties}.
 */
public final class StandInGateway {
    private static final String BASE_PATH = "/VirtualMerchantDemo/";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Teller teller;

    private StandInGateway(HttpServer server, ExecutorService executor, Teller teller) {
        this.server = server;
        this.executor = executor;
        this.teller = teller;
    }

    /**
     * Starts the gateway on the given port of 127.0.0.1; 0 picks a free port.
     */
    public static StandInGateway start(int port) throws IOException {
        Teller teller = new Teller(GatewaySettings.load("/stubs/gateway/gateway.properties"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stand-in-gateway");
            thread.setDaemon(true);
            return thread;
        });
        StandInGateway gateway = new StandInGateway(server, executor, teller);
        server.createContext(BASE_PATH, gateway::handle);
        server.setExecutor(executor);
        server.start();
        return gateway;
    }

    /**
     * The base URL the SDK's server URL should return, e.g. http://127.0.0.1:8443/VirtualMerchantDemo/.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String endpoint = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
            boolean account = endpoint.equals("accountxml.do");
            if (!exchange.getRequestMethod().equals("POST") || !account && !endpoint.equals("processxml.do")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] answer = teller.answer(account, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            // No kept-alive connections: once stopped, the gateway cannot be reached through one.
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Starts the gateway (on the port given as the first argument, else a free one) and prints its
     * base URL; it runs until the process is stopped.
     */
    public static void main(String[] args) throws IOException {
        StandInGateway gateway = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(gateway.getBaseUrl());
    }
}
