package com.renlaza.speawaysdk.guard;

import com.google.gson.Gson;
import com.renlaza.speawaysdk.license.impl.DevLicense;
import com.renlaza.speawaysdk.license.impl.LicenseCacheCodec;
import com.renlaza.speawaysdk.license.impl.LicenseCacheEntry;
import com.renlaza.speawaysdk.license.impl.LicenseSeal;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static engine that manages license state for all registered plugins.
 */
public final class PluginGuardEngine {
    private static final int TOKEN_HASH_LENGTH = 16;

    private static final Gson GSON = new Gson();

    /**
     * Keyed by the lowercased plugin id.
     */
    private static final ConcurrentHashMap<String, GateState> gates = new ConcurrentHashMap<>();

    private PluginGuardEngine() {
        throw new AssertionError("PluginGuardEngine is a static utility");
    }

    /**
     * Attempts to open gates for a plugin by verifying its activation token against the cache.
     *
     * @param pluginId        the plugin identifier
     * @param cacheFile       path to the encrypted license cache file
     * @param activationToken the plugin-specific activation token
     */
    public static void register(String pluginId, Path cacheFile, String activationToken) {
        Objects.requireNonNull(pluginId, "pluginId");
        Objects.requireNonNull(cacheFile, "cacheFile");
        Objects.requireNonNull(activationToken, "activationToken");

        String pid = normalizePluginId(pluginId);
        String tokenHash = computeTokenHash(activationToken);

        // A dev token opens the gate without reading the cache file, but isOpen still requires a
        // valid seal for the plugin.
        if (DevLicense.isDevToken(activationToken)) {
            gates.put(pid, new GateState(true, cacheFile, activationToken, tokenHash));
            return;
        }

        GateState state = new GateState(false, cacheFile, activationToken, tokenHash);
        // The state must be stored before recheck, because recheck looks it up by id and does
        // nothing if none is found. Registering again replaces any earlier state.
        gates.put(pid, state);

        recheck(pid);
    }

    /**
     * Returns true if the plugin's gate is open and its license seal is valid.
     */
    public static boolean isOpen(String pluginId) {
        if (pluginId == null) {
            return false;
        }
        String pid = normalizePluginId(pluginId);
        GateState state = gates.get(pid);
        if (state == null || !state.open()) {
            return false;
        }
        // The gate only counts as open while the plugin's seal is still valid.
        return LicenseSeal.isValid(pid);
    }

    /**
     * Re-checks the license state for a plugin.
     */
    public static void recheck(String pluginId) {
        if (pluginId == null) {
            return;
        }
        String pid = normalizePluginId(pluginId);
        GateState state = gates.get(pid);
        if (state == null) {
            return;
        }

        boolean shouldOpen = runCheck(state) && LicenseSeal.isValid(pid);

        // GateState is immutable, so each check replaces the entry. A later recheck of a dev-token
        // gate runs the cache check too and can close it.
        gates.put(pid, new GateState(shouldOpen, state.cacheFile(), state.activationToken(), state.tokenHash()));
    }

    /** Removes a plugin from the gate registry. */
    public static void unregister(String pluginId) {
        if (pluginId == null) {
            return;
        }
        String pid = normalizePluginId(pluginId);
        gates.remove(pid);
        // Drop the plugin's seal together with its gate.
        LicenseSeal.clear(pid);
    }

    /**
     * Runs the actual license validation. Returns true if gates should be open.
     */
    private static boolean runCheck(GateState state) {
        Path cacheFile = state.cacheFile();
        // A missing or unreadable cache closes the gate rather than throwing.
        if (!Files.exists(cacheFile)) {
            return false;
        }

        byte[] data;
        try {
            data = Files.readAllBytes(cacheFile);
        } catch (IOException e) {
            return false;
        }
        // A plaintext cache is never accepted.
        if (!LicenseCacheCodec.isEncrypted(data)) {
            return false;
        }
        String json;
        try {
            json = LicenseCacheCodec.decrypt(data, state.activationToken());
        } catch (RuntimeException e) {
            return false;
        }
        LicenseCacheEntry entry = GSON.fromJson(json, LicenseCacheEntry.class);
        // Gson returns null for empty JSON input.
        if (entry == null || entry.getTokenHash() == null) {
            return false;
        }
        if (!state.tokenHash().equals(entry.getTokenHash())) {
            return false;
        }
        // Open only while the grace period has not yet run out.
        return entry.getGraceUntilMillis() > System.currentTimeMillis();
    }

    private static String normalizePluginId(String pluginId) {
        // Ids differing only by case share one gate and one seal.
        return pluginId.toLowerCase();
    }

    private static String computeTokenHash(String activationToken) {
        // SHA-256 gives 64 hex characters; only the first 16 (8 bytes) are kept and compared with
        // the cache entry.
        return sha256Hex(activationToken).substring(0, TOKEN_HASH_LENGTH);
    }

    private static String sha256Hex(String value) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 not available", e);
        }
    }

    private record GateState(boolean open, Path cacheFile, String activationToken, String tokenHash) {
    }
}
