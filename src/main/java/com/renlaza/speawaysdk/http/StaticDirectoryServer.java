package com.renlaza.speawaysdk.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/**
 * A minimal plaintext HTTP server that serves files from a local directory.
 *
 * <p>Access is by direct URL path mapping to the directory root: {@code http://host:port/<relative-path>}
 * maps to the file {@code <root>/<relative-path>}. No index, no directory listing.
 *
 * <p><b>Note:</b> This is plaintext HTTP only.
 */
public final class StaticDirectoryServer {

    private static final Logger LOGGER = Logger.getLogger(StaticDirectoryServer.class.getName());

    private final Plugin plugin;
    private final String host;
    private final int port;
    private final Path root;

    private HttpServer server;

    public StaticDirectoryServer(Plugin plugin, String host, int port, Path root) {
        this.plugin = plugin;
        this.host = host;
        this.port = port;
        // The root is stored absolute and normalized so the startsWith check in resolveSafely
        // compares paths of the same form.
        this.root = root.toAbsolutePath().normalize();
    }

    public void start() throws IOException {
        // Calling start() while already running does nothing.
        if (server != null) return;
        Files.createDirectories(root);
        // This binds the wildcard address on the port; host only appears in URLs from urlFor.
        // Backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        // A null executor makes the default executor handle requests on the server's own thread,
        // one at a time.
        server.setExecutor(null);
        server.start();
        LOGGER.info("[" + plugin.getName() + "] Static file server started on port " + port
                + " (plaintext HTTP only), serving " + root);
    }

    public void stop() {
        if (server != null) {
            // A delay of 0 stops at once without waiting for open exchanges.
            server.stop(0);
            server = null;
        }
    }

    /**
     * Builds the public URL clients should use for a file at the given relative path within the
     * served directory.
     */
    public String urlFor(String relativePath) {
        // relativePath is appended as given, with no URL encoding.
        return "http://" + host + ":" + port + "/" + relativePath;
    }

    /**
     * Checks whether a file at the given relative path exists within the served directory.
     */
    public boolean fileExists(String relativePath) {
        Path target = resolveSafely(relativePath);
        return target != null && Files.isRegularFile(target);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String requestPath = exchange.getRequestURI().getPath();
        // Strip leading slash; map directly to root-relative path.
        String relative = requestPath.startsWith("/") ? requestPath.substring(1) : requestPath;
        Path target = resolveSafely(relative);

        if (target == null || !Files.isRegularFile(target)) {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }

        // The whole file is read into memory first so Content-Length is exact.
        byte[] bytes = Files.readAllBytes(target);
        exchange.getResponseHeaders().set("Content-Type", contentType(target));
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Resolves a relative path against the served root, rejecting any attempt to escape it (e.g.
     * via {@code ..}).
     */
    private Path resolveSafely(String relative) {
        // normalize() folds ".." segments, so "../x" or an absolute path lands outside root, fails
        // startsWith and yields null.
        Path resolved = root.resolve(relative).normalize();
        if (!resolved.startsWith(root)) return null;
        return resolved;
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        // Any other extension is served as generic binary.
        return "application/octet-stream";
    }
}
