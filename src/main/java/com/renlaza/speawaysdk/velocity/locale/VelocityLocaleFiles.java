package com.renlaza.speawaysdk.velocity.locale;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Locale files of a Velocity plugin: the jar bundles them as {@code locale/<lang>/<file>}, and the
 * user's copies live at the same path under the plugin's data directory.
 */
public final class VelocityLocaleFiles {

    private VelocityLocaleFiles() {
    }

    /**
     * For example, data directory "plugins/my-plugin", "en" and "messages.yml" give
     * "plugins/my-plugin/locale/en/messages.yml".
     */
    public static @NotNull Path localeFilePath(
            @NotNull Path dataDirectory,
            @NotNull String requestedLanguage,
            @NotNull String fileName
    ) {
        return dataDirectory.resolve("locale").resolve(requestedLanguage).resolve(fileName);
    }

    /**
     * Copies the bundled {@code locale/<requestedLanguage>/<fileName>} to {@code target}, creating its
     * parent directories. A missing resource is logged and nothing is written; an existing file at
     * {@code target} is never replaced (the copy then throws).
     */
    public static void copyBundledLocaleResource(
            @NotNull ClassLoader classLoader,
            @NotNull String requestedLanguage,
            @NotNull String fileName,
            @NotNull Path target,
            @NotNull Logger logger
    ) throws IOException {
        String resourcePath = "locale/" + requestedLanguage + "/" + fileName;
        try (InputStream bundled = classLoader.getResourceAsStream(resourcePath)) {
            if (bundled == null) {
                logger.warning("Missing bundled locale: " + resourcePath);
                return;
            }
            Path parent = target.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            Files.copy(bundled, target);
        }
    }
}
