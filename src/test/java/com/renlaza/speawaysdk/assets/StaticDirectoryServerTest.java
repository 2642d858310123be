/*
 * Starts StaticDirectoryServer on a free loopback port over a packs folder and fetches from it
 * with java.net.http. It checks a served file's status, body and content type, a 404 for an
 * unknown name, that fileExists refuses names outside the folder, and that requests fail once the
 * server is stopped.
 */
package com.renlaza.speawaysdk.assets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlaza.speawaysdk.http.StaticDirectoryServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.paper.StandInServer;

class StaticDirectoryServerTest {

    private static HttpResponse<byte[]> get(String url) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
    }

    @Test
    void servesTheFolderOnALoopbackPortAnd404sTheRest(@TempDir Path root) throws Exception {
        // The same few bytes are written as the served pack and as secret.txt one level above the
        // served folder.
        byte[] pack = {80, 75, 5, 6, 0, 0};
        Path served = Files.createDirectories(root.resolve("packs"));
        Files.write(served.resolve("Demo.zip"), pack);
        Files.write(root.resolve("secret.txt"), pack);
        int port;
        // Binding port 0 lets the system pick a free port, which is read and released for the HTTP
        // server to bind.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The game server's root is a sibling folder, so plugin data stays apart from the served
        // packs.
        StandInServer server = StandInServer.start(root.resolve("server"));
        StaticDirectoryServer http = new StaticDirectoryServer(server.loadPlugin(DemoPlugin.class),
                InetAddress.getLoopbackAddress().getHostAddress(), port, served);
        try {
            http.start();
            HttpResponse<byte[]> ok = get(http.urlFor("Demo.zip"));
            assertEquals(200, ok.statusCode());
            assertArrayEquals(pack, ok.body());
            assertEquals("application/octet-stream", ok.headers().firstValue("Content-Type").orElseThrow());
            assertEquals(404, get(http.urlFor("missing.zip")).statusCode());
            assertTrue(http.fileExists("Demo.zip"));
            // secret.txt does exist one level up, so a false result shows that names resolving
            // outside the served folder count as missing.
            assertFalse(http.fileExists("missing.zip") || http.fileExists("../secret.txt"));
        } finally {
            http.stop();
            server.stop();
        }
        // After stop nothing listens on the port, so the client's request fails with an
        // IOException.
        assertThrows(IOException.class, () -> get(http.urlFor("Demo.zip")));
    }
}
