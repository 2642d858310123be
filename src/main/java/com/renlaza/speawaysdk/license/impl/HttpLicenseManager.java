/*
 * Verifies a license key against a remote endpoint, and keeps the last verdict both in memory and
 * in an encrypted cache file so a later start can reuse it. init reads the cache, checks its
 * signed token with the embedded public key, and restores the bearer token and the grace deadline.
 * activate and verify run check on the common fork-join pool; check posts the key, product,
 * instance id and a fresh nonce, then passes the signed reply to handleSignedAnswer. A valid reply
 * updates the bearer, the grace deadline and the metadata, and rewrites the cache; a terminal
 * failure clears all three. The volatile fields and the atomic bearer reference are read and
 * written by both the caller thread and pool threads.
 */
package com.renlaza.speawaysdk.license.impl;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renlaza.speawaysdk.license.ActivationResult;
import com.renlaza.speawaysdk.license.LicenseActivationTokens;
import com.renlaza.speawaysdk.license.LicenseApiErrors;
import com.renlaza.speawaysdk.license.LicenseConfig;
import com.renlaza.speawaysdk.license.LicenseManager;
import com.renlaza.speawaysdk.license.LicenseMetadata;
import com.renlaza.speawaysdk.license.LicenseReasons;
import com.renlaza.speawaysdk.license.LicenseResult;
import com.renlaza.speawaysdk.license.LicenseStatus;
import com.renlaza.speawaysdk.license.LicenseTelemetry;
import com.renlaza.speawaysdk.license.LicenseTelemetryHeaders;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.HexFormat;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class HttpLicenseManager implements LicenseManager {

    private static final String LOG_PREFIX = "[License] ";
    /**
     * Number of hex characters of the key's SHA-256 kept as tokenHash: 16 hex characters, which is
     * 8 bytes of the digest; the cache entry stores this hash instead of the key.
     */
    private static final int TOKEN_HASH_LENGTH = 16;
    private static final String PLATFORM = "minecraft";

    private final LicenseConfig config;
    private final HttpClient httpClient;
    private final Gson gson;
    private final Logger logger;
    private final String licenseKey;
    private final String tokenHash;
    private final Supplier<LicenseTelemetry> telemetrySupplier;
    private final SecureRandom random = new SecureRandom();

    /**
     * Keeps a token and its expiry together so readers always see a matching pair;
     * BearerState.NONE stands for having no token.
     */
    private final AtomicReference<BearerState> bearer;
    private volatile LicenseResult lastResult;
    private volatile LicenseMetadata lastKnownMetadata;
    /**
     * Epoch millis until which a failed check may still be reported as active; 0 switches grace
     * off. It is always set from a verified token's expiry.
     */
    private volatile long graceUntilMillis;
    /**
     * Stays 0 until init or activate supplies a port in 1..65535; while it is 0, check reports the
     * telemetry port instead.
     */
    private volatile int serverPort;
    /**
     * Parsed lazily by publicKey() and then reused.
     */
    private volatile PublicKey publicKey;

    public HttpLicenseManager(LicenseConfig config) {
        this(config, LicenseTelemetry::empty);
    }

    public HttpLicenseManager(LicenseConfig config, Supplier<LicenseTelemetry> telemetrySupplier) {
        this.config = Objects.requireNonNull(config, "config");
        this.telemetrySupplier = Objects.requireNonNull(telemetrySupplier, "telemetrySupplier");
        this.gson = new Gson();
        this.logger = Logger.getLogger(HttpLicenseManager.class.getName());

        // The client comes from TlsPinnings with the configured timeout, and each request sets the
        // same timeout again.
        this.httpClient = TlsPinnings.pinnedClientBuilder(config.httpTimeout()).build();

        // Normalizing first means the hash, the request body and the cache encryption all use the
        // same form of the key.
        this.licenseKey = LicenseActivationTokens.normalize(config.activationToken());
        this.tokenHash = sha256Hex(licenseKey).substring(0, TOKEN_HASH_LENGTH);
        this.bearer = new AtomicReference<>(BearerState.NONE);
        this.lastResult = null;
    }

    public void init() {
        init(0);
    }

    /**
     * A port outside 1..65535, including the 0 passed by init(), leaves the stored port unchanged.
     * After that, any failed cache check deletes the cache file, so the next check has to go
     * online.
     */
    public void init(int serverPort) {
        if (isValidServerPort(serverPort)) {
            this.serverPort = serverPort;
        }

        Optional<LicenseCacheEntry> cached = readCache();
        if (cached.isEmpty()) {
            return;
        }
        LicenseCacheEntry entry = cached.get();

        // readCache has already decrypted the file with the current key, but a different stored
        // hash means the entry was written for another key, so it is deleted.
        if (!tokenHash.equals(entry.getTokenHash())) {
            logger.warning(LOG_PREFIX + "Cache belongs to another key — discarding it.");
            deleteCache();
            return;
        }

        try {
            // Any RuntimeException raised here lands in the catch below and deletes the cache.
            // That includes a failed verification, the SecurityException from publicKey() when no
            // key is embedded, and the IllegalStateException from InstanceIds.resolve.
            LicenseJwt.Claims claims =
                    LicenseJwt.verify(entry.getBearerToken(), publicKey(), System.currentTimeMillis());
            JsonObject license = claims.license();
            if (!license.has("valid") || !license.get("valid").getAsBoolean()) {
                deleteCache();
                return;
            }
            // The instance id inside the token must equal this installation's id file, so a cache
            // copied to another installation is rejected.
            if (!InstanceIds.resolve(config.cacheFile()).equals(optString(license, "instance"))) {
                deleteCache();
                return;
            }
            if (!isForThisProduct(license)) {
                deleteCache();
                return;
            }
            // Both values come from the token's expiry, so after a good cache restore
            // isWithinOfflineGrace stays true until that moment even with no network.
            graceUntilMillis = claims.expiresAtMillis();
            bearer.set(new BearerState(entry.getBearerToken(), claims.expiresAtMillis()));
            // Metadata is restored only when at least one of its two fields was cached; the vendor
            // name is fixed.
            if (entry.getBuyerName() != null || entry.getReleaseChannel() != null) {
                lastKnownMetadata =
                        new LicenseMetadata(entry.getBuyerName(), entry.getReleaseChannel(), "renlaza");
            }
        } catch (RuntimeException ex) {
            logger.info(LOG_PREFIX + "Cached answer no longer valid (" + ex.getMessage()
                    + "); checking online.");
            deleteCache();
        }
    }

    public boolean hasBearerToken() {
        return bearer.get().hasToken();
    }

    public boolean isWithinOfflineGrace() {
        return graceUntilMillis > System.currentTimeMillis();
    }

    public long graceUntilMillis() {
        return graceUntilMillis;
    }

    public String currentBearerPrefix() {
        BearerState state = bearer.get();
        // Returns an empty string when there is no token.
        return state.hasToken() ? LicenseSeal.bearerPrefixOf(state.token()) : "";
    }

    public boolean isBearerExpired() {
        BearerState state = bearer.get();
        // Having no token counts as expired, and so does an expiry equal to the current time.
        return !state.hasToken() || state.expiresAtMillis() <= System.currentTimeMillis();
    }

    public LicenseResult applyOfflineGraceIfEligible(LicenseResult checked) {
        // Only a result that is not valid, not terminal and not flagged for reactivation is
        // eligible. While the grace deadline is in the future, such a result is replaced by an
        // active one that carries the last known metadata or empty metadata.
        if (checked.valid() || checked.status().isTerminal()
                || LicenseApiErrors.shouldReactivateAfterVerifyFailure(checked)) {
            return checked;
        }
        if (isWithinOfflineGrace()) {
            logger.warning(LOG_PREFIX + "Check failed (" + checked.status()
                    + ") but the last answer is valid until " + Instant.ofEpochMilli(graceUntilMillis)
                    + "; continuing.");
            return LicenseResult.active(
                    null, lastKnownMetadata != null ? lastKnownMetadata : LicenseMetadata.empty());
        }
        return checked;
    }

    @Override
    public CompletableFuture<ActivationResult> activate(int serverPort) {
        if (isValidServerPort(serverPort)) {
            this.serverPort = serverPort;
        }
        // The future completes on the common pool. With network checks disabled, the result is a
        // fixed active "dev" result and no request is made.
        return CompletableFuture.supplyAsync(
                () -> {
                    LicenseResult result =
                            LicenseHttpEndpoints.networkChecksEnabled()
                                    ? check()
                                    : LicenseResult.active("dev");
                    lastResult = result;
                    if (result.valid()) {
                        BearerState state = bearer.get();
                        // When there is no bearer token, for example in dev mode with no restored
                        // cache, the success carries "dev" and the current time instead of a token
                        // and its expiry.
                        return ActivationResult.success(
                                state.hasToken() ? state.token() : "dev",
                                Instant.ofEpochMilli(
                                        state.hasToken() ? state.expiresAtMillis() : System.currentTimeMillis()));
                    }
                    // The failure carries the code from toActivationCode; for example, REVOKED
                    // becomes "LICENSE_REVOKED".
                    return ActivationResult.failure(toActivationCode(result.status()));
                },
                ForkJoinPool.commonPool());
    }

    @Override
    public CompletableFuture<LicenseResult> verify() {
        // With network checks off, verify completes at once on the caller thread.
        if (!LicenseHttpEndpoints.networkChecksEnabled()) {
            LicenseResult result = LicenseResult.active("dev");
            lastResult = result;
            return CompletableFuture.completedFuture(result);
        }
        return CompletableFuture.supplyAsync(
                () -> {
                    LicenseResult result = check();
                    lastResult = result;
                    return result;
                },
                ForkJoinPool.commonPool());
    }

    private LicenseResult check() {
        // A malformed key fails here, before any file or network access.
        if (!LicenseActivationTokens.isValidKey(licenseKey)) {
            return LicenseResult.invalid(
                    LicenseStatus.NOT_FOUND, LicenseReasons.apiVerify("INVALID_TOKEN"));
        }

        String instance;
        try {
            // If the id file cannot be read or created, the result is VALIDATION_FAILED and no
            // request is sent.
            instance = InstanceIds.resolve(config.cacheFile());
        } catch (IllegalStateException noStableIdentifier) {
            logger.log(Level.WARNING, LOG_PREFIX + noStableIdentifier.getMessage());
            return LicenseResult.invalid(
                    LicenseStatus.VALIDATION_FAILED, "local:instance_id_unavailable");
        }
        // A fresh nonce is made for every call, and the signed reply must echo it, which ties the
        // answer to this request.
        String nonce = newNonce();
        LicenseTelemetry telemetry = telemetrySupplier.get();

        JsonObject body = new JsonObject();
        body.addProperty("key", licenseKey);
        body.addProperty("product", config.pluginId());
        body.addProperty("instance", instance);
        body.addProperty("platform", PLATFORM);
        body.addProperty("nonce", nonce);

        // Port precedence is the port stored by init or activate, then the telemetry port. The
        // field is omitted when neither is in 1..65535, and it is sent as a string.
        int reportedPort = isValidServerPort(serverPort) ? serverPort : telemetry.serverPort();
        if (isValidServerPort(reportedPort)) {
            body.addProperty("port", String.valueOf(reportedPort));
        }
        // Version and label are sent only when they are non-blank.
        if (telemetry.pluginVersion() != null && !telemetry.pluginVersion().isBlank()) {
            body.addProperty("version", telemetry.pluginVersion());
        }
        if (telemetry.serverName() != null && !telemetry.serverName().isBlank()) {
            body.addProperty("label", telemetry.serverName());
        }

        HttpRequest.Builder requestBuilder =
                HttpRequest.newBuilder()
                        .uri(URI.create(LicenseHttpEndpoints.verifyUrl(config)))
                        .timeout(config.httpTimeout())
                        .header(LicenseHttpEndpoints.contentTypeHeader(), LicenseHttpEndpoints.contentTypeJson());
        LicenseTelemetryHeaders.apply(requestBuilder, telemetry);

        HttpRequest request =
                requestBuilder
                        .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(body), StandardCharsets.UTF_8))
                        .build();

        HttpResponse<String> response;
        try {
            // An I/O failure or an interruption is handled like an unreachable server, so grace
            // may apply. The interrupt flag is set again so the running thread still sees it.
            response = httpClient.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (IOException exception) {
            logger.log(Level.WARNING, LOG_PREFIX + "License API unreachable: " + exception.getMessage());
            return networkErrorOrGrace();
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            return networkErrorOrGrace();
        }

        int statusCode = response.statusCode();
        // 429 maps to RATE_LIMITED, any 5xx is treated like an unreachable server, and every other
        // non-200 code becomes UNKNOWN with "HTTP_<code>" (for example, 403 gives "HTTP_403").
        // Only a 200 body is parsed, and that body is the signed token itself.
        if (statusCode == 429) {
            return LicenseResult.invalid(
                    LicenseStatus.RATE_LIMITED, LicenseReasons.apiVerify("RATE_LIMITED"));
        }
        if (statusCode >= 500) {
            return networkErrorOrGrace();
        }
        if (statusCode != 200) {
            return LicenseResult.invalid(LicenseStatus.UNKNOWN, "HTTP_" + statusCode);
        }

        return handleSignedAnswer(response.body(), instance, nonce);
    }

    private LicenseResult handleSignedAnswer(String jwt, String instance, String nonce) {
        // A bad signature and a nonce mismatch both return INVALID_RESPONSE without changing any
        // stored state.
        LicenseJwt.Claims claims;
        try {
            claims = LicenseJwt.verify(jwt, publicKey(), System.currentTimeMillis());
        } catch (RuntimeException ex) {
            logger.warning(LOG_PREFIX + "Rejected license answer: " + ex.getMessage());
            return LicenseResult.invalid(LicenseStatus.INVALID_RESPONSE, "Untrusted response");
        }

        JsonObject license = claims.license();

        if (!nonce.equals(optString(license, "nonce"))) {
            logger.warning(LOG_PREFIX + "Rejected license answer: nonce mismatch (replayed response?)");
            return LicenseResult.invalid(LicenseStatus.INVALID_RESPONSE, "Untrusted response");
        }

        // A missing status defaults to "error", which mapStatus turns into RATE_LIMITED.
        String status = Optional.ofNullable(optString(license, "status")).orElse("error");
        boolean valid = license.has("valid") && license.get("valid").getAsBoolean();

        // Instance and product are checked only for answers marked valid; an invalid answer is
        // reported from its status alone.
        if (valid) {
            if (!instance.equals(optString(license, "instance"))) {
                logger.warning(LOG_PREFIX + "Rejected license answer: server id mismatch");
                return LicenseResult.invalid(LicenseStatus.INVALID_RESPONSE, "Untrusted response");
            }
            if (!isForThisProduct(license)) {
                logger.warning(LOG_PREFIX + "Rejected license answer: it is for another product");
                return LicenseResult.invalid(
                        LicenseStatus.PLUGIN_ID_MISMATCH,
                        LicenseReasons.apiVerify("PLUGIN_ID_MISMATCH"));
            }
        }

        if (!valid) {
            LicenseStatus mapped = mapStatus(status);
            // The reason falls back to the status string and is used only in the log; the returned
            // reason is built from the activation code.
            String reason = Optional.ofNullable(optString(license, "reason")).orElse(status);
            // A terminal status clears the bearer, the grace deadline and the cache file, so
            // offline grace no longer applies afterwards.
            if (mapped.isTerminal()) {
                invalidateCachedBearer();
            }
            logger.warning(LOG_PREFIX + "License check failed: " + reason);
            return LicenseResult.invalid(mapped, LicenseReasons.apiVerify(toActivationCode(mapped)));
        }

        // Both fields must be set before writeCache, because it reads the bearer, the grace
        // deadline and lastKnownMetadata from this new state.
        graceUntilMillis = claims.expiresAtMillis();
        bearer.set(new BearerState(jwt.strip(), claims.expiresAtMillis()));

        LicenseMetadata metadata =
                new LicenseMetadata(null, releaseChannel(license), "renlaza");
        // The first success stores the new metadata as it is; later successes combine it with the
        // previous value through merge. The buyer name is always null in the new metadata built
        // here.
        lastKnownMetadata = lastKnownMetadata == null ? metadata : metadata.merge(lastKnownMetadata);
        writeCache();
        return LicenseResult.active("renlaza", lastKnownMetadata);
    }

    /**
     * Compares the stripped plugin id, ignoring case, with product.slug and then with each
     * non-null entry of product.pluginIds; for example, "MyPlugin " matches the slug "myplugin". A
     * missing or non-object product gives false.
     */
    boolean isForThisProduct(JsonObject license) {
        if (!license.has("product") || !license.get("product").isJsonObject()) {
            return false;
        }
        JsonObject product = license.getAsJsonObject("product");
        String ours = config.pluginId().strip();
        if (ours.equalsIgnoreCase(optString(product, "slug"))) {
            return true;
        }
        if (product.has("pluginIds") && product.get("pluginIds").isJsonArray()) {
            for (JsonElement id : product.getAsJsonArray("pluginIds")) {
                if (!id.isJsonNull() && ours.equalsIgnoreCase(id.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any string not listed maps to UNKNOWN. Callers must not pass null, because a switch on null
     * throws; check avoids this with its "error" default.
     */
    static LicenseStatus mapStatus(String status) {
        return switch (status) {
            case "active" -> LicenseStatus.ACTIVE;
            case "revoked" -> LicenseStatus.REVOKED;
            case "account_not_linked" -> LicenseStatus.ACCOUNT_NOT_LINKED;
            case "expired" -> LicenseStatus.LICENSE_INACTIVE;
            case "instance_limit" -> LicenseStatus.IP_LIMIT_EXCEEDED;
            case "product_mismatch" -> LicenseStatus.PLUGIN_ID_MISMATCH;
            case "not_found", "invalid_key" -> LicenseStatus.NOT_FOUND;
            case "instance_required" -> LicenseStatus.VALIDATION_FAILED;
            case "error" -> LicenseStatus.RATE_LIMITED;
            default -> LicenseStatus.UNKNOWN;
        };
    }

    /**
     * Produces the code string used in failure results and reasons; ACTIVE, UNKNOWN and any other
     * unlisted status give "UNKNOWN".
     */
    private static String toActivationCode(LicenseStatus status) {
        return switch (status) {
            case REVOKED -> "LICENSE_REVOKED";
            case ACCOUNT_NOT_LINKED -> "ACCOUNT_NOT_LINKED";
            case LICENSE_INACTIVE -> "LICENSE_INACTIVE";
            case IP_LIMIT_EXCEEDED -> "IP_LIMIT_EXCEEDED";
            case PLUGIN_ID_MISMATCH -> "PLUGIN_ID_MISMATCH";
            case NOT_FOUND -> "INVALID_TOKEN";
            case VALIDATION_FAILED -> "VALIDATION_FAILED";
            case RATE_LIMITED -> "RATE_LIMITED";
            case NETWORK_ERROR -> "SERVICE_UNAVAILABLE";
            default -> "UNKNOWN";
        };
    }

    /**
     * The plan field becomes the release channel; an absent plan or a JSON null plan gives null.
     */
    private static String releaseChannel(JsonObject license) {
        if (!license.has("plan") || license.get("plan").isJsonNull()) {
            return null;
        }
        return license.get("plan").getAsString();
    }

    /**
     * The embedded PEM is parsed once. Concurrent first calls may each parse it, and the value
     * written last is kept. When no key is embedded, every signed token is rejected, so checks
     * yield INVALID_RESPONSE and init deletes the cache.
     */
    private PublicKey publicKey() {
        PublicKey key = publicKey;
        if (key == null) {
            String pem = LicenseHttpEndpoints.publicKey();
            if (pem == null || pem.isBlank()) {
                throw new SecurityException("no license public key embedded");
            }
            key = LicenseJwt.parsePublicKey(pem);
            publicKey = key;
        }
        return key;
    }

    private String newNonce() {
        // 18 random bytes give a 36-character hex nonce.
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    /**
     * Shared by the unreachable case and the 5xx case; outside grace the result is a plain network
     * error.
     */
    private LicenseResult networkErrorOrGrace() {
        if (isWithinOfflineGrace()) {
            logger.warning(LOG_PREFIX + "License API unreachable; continuing until "
                    + Instant.ofEpochMilli(graceUntilMillis));
            return LicenseResult.active(
                    null, lastKnownMetadata != null ? lastKnownMetadata : LicenseMetadata.empty());
        }
        return LicenseResult.networkError();
    }

    public void clearCachedBearer() {
        invalidateCachedBearer();
    }

    /**
     * Resets both the in-memory state and the file, so neither init nor the grace logic can bring
     * the old token back.
     */
    private void invalidateCachedBearer() {
        bearer.set(BearerState.NONE);
        graceUntilMillis = 0L;
        deleteCache();
    }

    @Override
    public Optional<LicenseResult> getCached() {
        // Returns the last result stored by activate or verify; it is empty until one of them has
        // finished.
        return Optional.ofNullable(lastResult);
    }

    @Override
    public boolean isValid() {
        LicenseResult result = lastResult;
        return result != null && result.valid();
    }

    @Override
    public void shutdown() {
        // Nothing to release.
    }

    /**
     * Nothing is written without a token. The entry JSON is encrypted with the license key, and
     * parent directories are created first. A write failure is only logged, and the in-memory
     * state stays valid.
     */
    private void writeCache() {
        BearerState state = bearer.get();
        if (!state.hasToken()) {
            return;
        }
        try {
            LicenseMetadata meta =
                    lastKnownMetadata != null ? lastKnownMetadata : LicenseMetadata.empty();
            LicenseCacheEntry entry =
                    new LicenseCacheEntry(
                            tokenHash,
                            state.token(),
                            state.expiresAtMillis(),
                            graceUntilMillis,
                            meta.buyerName(),
                            meta.releaseChannel());
            Path cacheFile = config.cacheFile();
            Path parent = cacheFile.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            byte[] sealed = LicenseCacheCodec.encrypt(gson.toJson(entry), licenseKey);
            Files.write(cacheFile, sealed);
        } catch (IOException exception) {
            logger.log(Level.WARNING, LOG_PREFIX + "Failed to write cache: " + exception.getMessage());
        }
    }

    private void deleteCache() {
        try {
            Files.deleteIfExists(config.cacheFile());
        } catch (IOException exception) {
            logger.log(Level.WARNING, LOG_PREFIX + "Failed to delete cache: " + exception.getMessage());
        }
    }

    /**
     * Both encrypted and plain UTF-8 JSON files are accepted, depending on isEncrypted. An I/O or
     * parse failure, or an entry that lacks a hash or a token, gives empty; init treats that as
     * having no cache and leaves the file in place.
     */
    private Optional<LicenseCacheEntry> readCache() {
        Path cacheFile = config.cacheFile();
        if (!Files.exists(cacheFile)) {
            return Optional.empty();
        }
        try {
            byte[] raw = Files.readAllBytes(cacheFile);
            String json =
                    LicenseCacheCodec.isEncrypted(raw)
                            ? LicenseCacheCodec.decrypt(raw, licenseKey)
                            : new String(raw, StandardCharsets.UTF_8);
            LicenseCacheEntry entry = gson.fromJson(json, LicenseCacheEntry.class);
            if (entry == null || entry.getTokenHash() == null || entry.getTokenHash().isBlank()
                    || entry.getBearerToken() == null) {
                return Optional.empty();
            }
            return Optional.of(entry);
        } catch (IOException | RuntimeException ex) {
            logger.log(Level.FINE, LOG_PREFIX + "Ignoring unreadable cache: " + ex.getMessage());
            return Optional.empty();
        }
    }

    private static boolean isValidServerPort(int port) {
        // 0 is outside this range, which is how it comes to mean "no port given".
        return port > 0 && port <= 65535;
    }

    private static String sha256Hex(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(digest.digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException("SHA-256 not available", exception);
        }
    }

    private static String optString(JsonObject object, String field) {
        // Gives null for a null object, a missing field or a JSON null; a non-primitive value
        // makes getAsString throw.
        if (object == null || !object.has(field)) {
            return null;
        }
        JsonElement element = object.get(field);
        return element.isJsonNull() ? null : element.getAsString();
    }

    private record BearerState(String token, long expiresAtMillis) {

        static final BearerState NONE = new BearerState(null, 0L);

        boolean hasToken() {
            return token != null;
        }
    }
}
