/*
 * Builds a plugin's per-id licence cache path inside its data folder and removes the older single
 * cache file from that folder, logging rather than throwing when the delete fails.
 */
package com.renlaza.speawaysdk.license;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.bukkit.plugin.Plugin;

/**
 * Where a plugin keeps its licence cache: {@code plugins/<Name>/license-<id>.cache}, one folder
 * below the {@code plugins/} folder that holds the shared {@code instance.id}.
 */
public final class LicenseCacheLocations {

    private static final String LEGACY_FILE = "license-cache.json";

    private LicenseCacheLocations() {
        throw new AssertionError("LicenseCacheLocations is a static utility");
    }

    public static Path resolveCacheFile(Plugin plugin, String pluginId) {
        // For example, pluginId " My Plugin " gives license-my_plugin.cache.
        return plugin.getDataFolder().toPath().resolve("license-" + fileSafe(pluginId) + ".cache");
    }

    public static Path legacyPluginDataCache(Plugin plugin, String pluginId) {
        return plugin.getDataFolder().toPath().resolve(LEGACY_FILE);
    }

    public static void deleteLegacyCacheIfPresent(Plugin plugin, String pluginId) {
        try {
            // deleteIfExists returns true only when a file was there, so the info line appears
            // only on the call that actually removes it.
            if (Files.deleteIfExists(legacyPluginDataCache(plugin, pluginId))) {
                plugin.getLogger().info("[License] Deleted legacy license cache " + LEGACY_FILE);
            }
        } catch (IOException e) {
            plugin.getLogger().warning("[License] Could not delete legacy license cache: " + e.getMessage());
        }
    }

    /** Lower-cased; characters outside {@code [a-z0-9._-]} become '_'. */
    static String fileSafe(String pluginId) {
        // Strip runs before lower-casing and replacement, so surrounding spaces vanish instead of
        // becoming underscores; a null id throws NullPointerException.
        return pluginId.strip().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
    }
}
