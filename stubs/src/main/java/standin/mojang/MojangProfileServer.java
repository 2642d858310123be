// Stand-in for Mojang's profile API (api.mojang.com name lookup, sessionserver.mojang.com profile with textures), on loopback, from a profile file.
package standin.mojang;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers {@code GET /users/profiles/minecraft/<name>} ({"id","name"}, 404 when unknown) and
 * {@code GET /session/minecraft/profile/<uuid without dashes>} ({"id","name","properties":[textures]},
 * 204 when unknown) from a JSON profile file:
 * <pre>{"profiles": [{"name": "Steve", "id": "8667ba71-b85a-4004-af54-457a9734eed7",
 *   "skin": "http://textures.minecraft.net/texture/&lt;hash&gt;", "signature": "optional"}]}</pre>
 * The textures value is built as Mojang builds it (base64 of timestamp, profileId, profileName, textures.SKIN.url).
 * Every request path is kept ({@link #requests()}). {@code main(profileFile, port)} runs it from a shell.
 */
public final class MojangProfileServer implements AutoCloseable {

    private record Profile(String id, String name, String skin, String signature) {
    }

    private final HttpServer server;
    private final Map<String, Profile> byName = new ConcurrentHashMap<>();
    private final Map<String, Profile> byId = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private MojangProfileServer(Path profileFile, int port) throws IOException {
        JsonObject root = JsonParser.parseString(Files.readString(profileFile, StandardCharsets.UTF_8)).getAsJsonObject();
        for (var element : root.getAsJsonArray("profiles")) {
            JsonObject p = element.getAsJsonObject();
            String id = p.get("id").getAsString().replace("-", "").toLowerCase(Locale.ROOT);
            Profile profile = new Profile(id, p.get("name").getAsString(),
                    p.has("skin") ? p.get("skin").getAsString() : null,
                    p.has("signature") ? p.get("signature").getAsString() : null);
            byName.put(profile.name().toLowerCase(Locale.ROOT), profile);
            byId.put(id, profile);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/users/profiles/minecraft/", this::name);
        server.createContext("/session/minecraft/profile/", this::session);
        server.start();
    }

    /** Starts on a free loopback port. */
    public static MojangProfileServer start(Path profileFile) throws IOException {
        return new MojangProfileServer(profileFile, 0);
    }

    /** "http://127.0.0.1:port", the base for both lookups. */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** Paths asked so far, oldest first. */
    public List<String> requests() {
        return List.copyOf(requests);
    }

    private void name(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        String name = last(exchange).toLowerCase(Locale.ROOT);
        Profile profile = byName.get(name);
        if (profile == null) {
            JsonObject error = new JsonObject();
            error.addProperty("path", exchange.getRequestURI().getPath());
            error.addProperty("errorMessage", "Couldn't find any profile with name " + last(exchange));
            send(exchange, 404, error);
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("id", profile.id());
        body.addProperty("name", profile.name());
        send(exchange, 200, body);
    }

    private void session(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        Profile profile = byId.get(last(exchange).toLowerCase(Locale.ROOT));
        if (profile == null) {
            send(exchange, 204, null);
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("id", profile.id());
        body.addProperty("name", profile.name());
        JsonArray properties = new JsonArray();
        // Only a SKIN url goes into the textures: no cape and no model metadata, which Mojang's
        // textures carry when the account has a cape or a slim skin.
        if (profile.skin() != null) {
            JsonObject textures = new JsonObject();
            textures.addProperty("timestamp", System.currentTimeMillis());
            textures.addProperty("profileId", profile.id());
            textures.addProperty("profileName", profile.name());
            JsonObject skin = new JsonObject();
            skin.addProperty("url", profile.skin());
            JsonObject all = new JsonObject();
            all.add("SKIN", skin);
            textures.add("textures", all);
            JsonObject property = new JsonObject();
            property.addProperty("name", "textures");
            property.addProperty("value", Base64.getEncoder().encodeToString(textures.toString().getBytes(StandardCharsets.UTF_8)));
            boolean signed = "false".equals(query(exchange, "unsigned"));
            // The signature is the file's text, copied as is, while the value it goes with is
            // built afresh on each request with the current timestamp; Mojang's signature is
            // computed over the very value it sends.
            if (signed && profile.signature() != null) {
                property.addProperty("signature", profile.signature());
            }
            properties.add(property);
        }
        body.add("properties", properties);
        send(exchange, 200, body);
    }

    private static String last(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String query(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return pair.substring(key.length() + 1);
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** {@code MojangProfileServer <profiles.json> <port>}: serves until killed. */
    public static void main(String[] args) throws IOException {
        MojangProfileServer server = new MojangProfileServer(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("Mojang profile stand-in on " + server.baseUrl() + " serving " + server.byName.size() + " profile(s)");
    }
}
