/*
 * Keeps, per plugin id compared without case, a record of the last passed licence check: a SHA-256
 * hex of the key, a short bearer prefix and a grace deadline. set and refreshAfterVerify overwrite
 * the record, isValid compares it with the current clock, and clear drops it. The map is
 * concurrent, so these calls may come from different threads.
 */
package com.renlaza.speawaysdk.license.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory proof that a licence check passed, per lower-cased plugin id. A seal is valid while it
 * carries a bearer prefix and its grace lies ahead.
 */
public final class LicenseSeal {

    /**
     * bearerPrefixOf keeps at most this many characters. A 20-character token gives its first 16,
     * and a 10-character token stays whole.
     */
    private static final int BEARER_PREFIX_LENGTH = 16;
    private static final Map<String, Seal> SEALS = new ConcurrentHashMap<>();

    private LicenseSeal() {
        throw new AssertionError("LicenseSeal is a static utility");
    }

    public static void set(String pluginId, String key, String bearerPrefix, long graceUntilMillis) {
        SEALS.put(id(pluginId), new Seal(keyHash(key), bearerPrefix, graceUntilMillis));
    }

    /** Updates the plugin's seal after a verify, or creates it. */
    public static void refreshAfterVerify(String pluginId, String key, String bearerPrefix, long graceUntilMillis) {
        set(pluginId, key, bearerPrefix, graceUntilMillis);
    }

    public static String bearerPrefixOf(String token) {
        if (token == null) {
            return "";
        }
        return token.length() <= BEARER_PREFIX_LENGTH ? token : token.substring(0, BEARER_PREFIX_LENGTH);
    }

    public static boolean isValid(String pluginId) {
        Seal seal = pluginId == null ? null : SEALS.get(id(pluginId));
        // A blank key is stored as a null hash, and a null token yields a blank prefix through
        // bearerPrefixOf. Either one makes the seal invalid even while its grace still lies ahead.
        return seal != null && seal.keyHash() != null
                && seal.bearerPrefix() != null && !seal.bearerPrefix().isBlank()
                && seal.graceUntilMillis() > System.currentTimeMillis();
    }

    public static void clear(String pluginId) {
        if (pluginId != null) {
            SEALS.remove(id(pluginId));
        }
    }

    /**
     * Locale.ROOT keeps the lower-casing independent of the server's default locale, so "Plugin"
     * and "PLUGIN" share one entry.
     */
    private static String id(String pluginId) {
        return pluginId.toLowerCase(Locale.ROOT);
    }

    private static String keyHash(String key) {
        if (key == null || key.isBlank()) {
            return null;
        }
        try {
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 not available", e);
        }
    }

    private record Seal(String keyHash, String bearerPrefix, long graceUntilMillis) {
    }
}
