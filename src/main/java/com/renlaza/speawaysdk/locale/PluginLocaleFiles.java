package com.renlaza.speawaysdk.locale;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Bundled locale files: the plugin jar holds them as {@code locale/<code>/<file>}.
 */
public final class PluginLocaleFiles {

    private PluginLocaleFiles() {
    }

    /**
     * Copies the bundled {@code locale/<localeCode>/<fileName>} to {@code activePath}, creating its
     * parent directories. A missing resource is logged and nothing is written; an existing file at
     * {@code activePath} is never replaced (the copy then throws).
     */
    public static void copyBundledLocaleResource(
            @NotNull JavaPlugin plugin,
            @NotNull String localeCode,
            @NotNull String fileName,
            @NotNull Path activePath
    ) throws IOException {
        String resourcePath = "locale/" + localeCode + "/" + fileName;
        try (InputStream bundled = plugin.getResource(resourcePath)) {
            if (bundled == null) {
                plugin.getLogger().warning("Missing bundled locale: " + resourcePath);
                return;
            }
            Path parent = activePath.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            Files.copy(bundled, activePath);
        }
    }
}
