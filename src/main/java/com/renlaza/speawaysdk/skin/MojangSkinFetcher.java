/*
 * Resolves a skin asynchronously in two HTTP steps: fetchByUsername checks the name, asks the
 * profile API for the account id, turns that undashed id into a UUID and hands it to fetchByUuid,
 * which asks the session server for the profile and decodes its "textures" property into a
 * SkinTexture. Both steps go through get, which maps 204 and 404 to an empty body and any other
 * non-200 status to a failed future. All requests share one HttpClient whose async work runs on a
 * cached pool of daemon threads owned by this fetcher; after shutdown, get fails at once.
 */
package com.renlaza.speawaysdk.skin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * Looks skins up at Mojang: name to UUID at the profile API, then UUID to the signed textures at the
 * session server. A name or UUID Mojang does not know gives an empty result; any other failure
 * (status, timeout, bad JSON) fails the future.
 */
public final class MojangSkinFetcher {

    /** Mojang account names; anything else is not looked up. */
    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_]{1,16}");

    private final String userAgent;
    /**
     * Serves as both the connect timeout and the per-request timeout.
     */
    private final Duration maxWait;
    private final String profileApiUrl;
    private final String sessionServerUrl;
    private final ExecutorService executor;
    private final HttpClient http;

    public MojangSkinFetcher(String userAgent, int maxWaitSeconds, String profileApiUrl, String sessionServerUrl) {
        this.userAgent = userAgent;
        // Values below 1 are raised to one second, e.g. 0 or -3 give a one-second wait, so no
        // request gets the zero or negative timeout that HttpRequest.Builder rejects.
        this.maxWait = Duration.ofSeconds(Math.max(1, maxWaitSeconds));
        this.profileApiUrl = stripSlash(profileApiUrl);
        this.sessionServerUrl = stripSlash(sessionServerUrl);
        // Numbers the pool's threads 1, 2, 3 and so on in their names; they are daemons, so they
        // do not keep the JVM alive.
        AtomicInteger threads = new AtomicInteger();
        this.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "RenlazaSDK Mojang fetcher " + threads.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        // The client's async work runs on this executor, which is why shutdown must stop both.
        this.http = HttpClient.newBuilder().connectTimeout(maxWait).executor(executor).build();
    }

    private static String stripSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public CompletableFuture<Optional<SkinTexture>> fetchByUsername(String username) {
        // Empty names, names over 16 characters or names with other characters get an empty result
        // without any request, so no other characters reach the URL path.
        if (username == null || !USERNAME.matcher(username).matches()) {
            return CompletableFuture.completedFuture(Optional.empty());
        }
        return get(profileApiUrl + "/users/profiles/minecraft/" + username).thenCompose(body -> {
            if (body.isEmpty()) {
                return CompletableFuture.completedFuture(Optional.empty());
            }
            // The profile API gives the id without dashes; a body with no "id" fails the future,
            // because get returns null and getAsString then throws.
            return fetchByUuid(undashed(body.get().get("id").getAsString()));
        });
    }

    public CompletableFuture<Optional<SkinTexture>> fetchByUuid(UUID uuid) {
        if (uuid == null) {
            return CompletableFuture.completedFuture(Optional.empty());
        }
        // The session server path takes the 32 hex digits without dashes.
        String id = uuid.toString().replace("-", "");
        return get(sessionServerUrl + "/session/minecraft/profile/" + id + "?unsigned=false").thenApply(body -> {
            if (body.isEmpty() || !body.get().has("properties")) {
                return Optional.empty();
            }
            // The first property named "textures" wins; a missing "signature" becomes null and so
            // an unsigned texture.
            for (JsonElement element : body.get().getAsJsonArray("properties")) {
                JsonObject property = element.getAsJsonObject();
                if ("textures".equals(property.get("name").getAsString())) {
                    JsonElement signature = property.get("signature");
                    return SkinTexture.fromProperty(property.get("value").getAsString(),
                            signature == null ? null : signature.getAsString());
                }
            }
            return Optional.empty();
        });
    }

    /** The JSON body of a 200; empty for 204/404 (unknown to Mojang); fails on any other status. */
    private CompletableFuture<Optional<JsonObject>> get(String url) {
        // Checked before building the request, so calls after shutdown fail with a clear message
        // instead of reaching a stopped client.
        if (executor.isShutdown()) {
            return CompletableFuture.failedFuture(new IllegalStateException("Mojang fetcher is shut down"));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(maxWait)
                .header("User-Agent", userAgent)
                .header("Accept", "application/json")
                .GET()
                .build();
        return http.sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenApply(response -> {
            int status = response.statusCode();
            if (status == 204 || status == 404) {
                return Optional.<JsonObject>empty();
            }
            if (status != 200) {
                throw new IllegalStateException("Mojang answered " + status + " for " + url);
            }
            // A body that is not JSON, or is JSON but not an object, throws here and fails the
            // future.
            return Optional.of(JsonParser.parseString(response.body()).getAsJsonObject());
        });
    }

    private static UUID undashed(String id) {
        // Inserts dashes as 8-4-4-4-rest, e.g. "0123456789abcdef0123456789abcdef" becomes
        // "01234567-89ab-cdef-0123-456789abcdef"; an id that already has dashes does not match and
        // passes through unchanged.
        return UUID.fromString(id.replaceFirst("(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}+)", "$1-$2-$3-$4-$5"));
    }

    /** Stops the request threads; later fetches fail. */
    public void shutdown() {
        // The client is stopped before the executor its work runs on.
        http.shutdownNow();
        executor.shutdownNow();
    }
}
