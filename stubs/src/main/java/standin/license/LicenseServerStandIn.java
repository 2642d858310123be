// Stand-in for the Renlaza licence API server: listens on loopback and refuses every request.
package standin.license;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The licence server cannot be had; this stand-in takes every request on 127.0.0.1, records it
 * and answers {@code 403} with {@code {"error":"refused"}} (no signed answer). Point the SDK at it
 * with the system property {@code speawaysdk.license.url} set to {@link #verifyUrl()}.
 * From a shell: {@code java standin.license.LicenseServerStandIn [port]}.
 */
public final class LicenseServerStandIn implements AutoCloseable {

    public static final String PATH = "/api/v1/verify";

    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private LicenseServerStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts on the given loopback port (0 picks a free one). */
    public static LicenseServerStandIn start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        LicenseServerStandIn standIn = new LicenseServerStandIn(http);
        http.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                standIn.requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                        + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] body = "{\"error\":\"refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return standIn;
    }

    public String verifyUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + PATH;
    }

    /** Every request so far: method, path and body. */
    public List<String> requests() {
        return List.copyOf(requests);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        LicenseServerStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Licence server stand-in refusing every request at " + standIn.verifyUrl());
        Thread.currentThread().join();
    }
}
