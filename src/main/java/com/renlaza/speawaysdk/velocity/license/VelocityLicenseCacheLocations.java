package com.renlaza.speawaysdk.velocity.license;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Where a Velocity plugin keeps its encrypted license cache: one file per dashboard plugin id,
 * directly in the plugin's data directory ({@code plugins/<id>/}), so the shared
 * {@code instance.id} lands in {@code plugins/}.
 */
public final class VelocityLicenseCacheLocations {

    private static final String LEGACY_CACHE = "license-cache.json";

    private VelocityLicenseCacheLocations() {
        throw new AssertionError("VelocityLicenseCacheLocations is a static utility");
    }

    /**
     * For example, "plugins/my-plugin" and "My-Plugin" give "plugins/my-plugin/license-my-plugin.cache".
     * Characters other than letters, digits, '.', '_' and '-' become '_'.
     */
    public static Path resolveCacheFile(final Path dataDirectory, final String pluginId) {
        String safe = pluginId.strip().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
        return dataDirectory.resolve("license-" + safe + ".cache");
    }

    /**
     * Removes the single plain cache file of older releases. A file that cannot be removed is left;
     * it is never read.
     */
    public static void deleteLegacyCacheIfPresent(final Path dataDirectory, final String pluginId) {
        try {
            Files.deleteIfExists(dataDirectory.resolve(LEGACY_CACHE));
        } catch (IOException ignored) {
            // left in place; nothing reads it
        }
    }
}
