/*
 * Loads the activation key packaged as a classpath resource of the plugin and strips surrounding
 * whitespace. The key is returned normalized when LicenseActivationTokens accepts it. Every other
 * outcome (resource absent, unreplaced placeholder, wrong key format, blank content or an I/O
 * error) is logged at SEVERE and thrown as IllegalStateException with its own message.
 */
package com.renlaza.speawaysdk.velocity.license;

import com.renlaza.speawaysdk.license.LicenseActivationTokens;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Resolves the activation key packaged in plugin JARs.
 */
public final class VelocityBbbLicenseReader {

    private static final String RESOURCE_NAME = "bbb_license.key";
    private static final String BBB_PLACEHOLDER = "%%__SPEAWAY__%%";

    private VelocityBbbLicenseReader() {
        throw new AssertionError("VelocityBbbLicenseReader is a static utility");
    }

    /**
     * Reads bbb_license.key from the plugin JAR.
     *
     * @param classLoader plugin main class loader
     * @param dataDirectory plugin data directory (only used in error messages)
     * @param pluginKey     lowercase plugin id (unused)
     * @param logger        plugin logger
     * @return activation key
     * @throws IllegalStateException if the key is missing, blank, or unresolved placeholder
     */
    public static String read(final ClassLoader classLoader,
                              final Path dataDirectory,
                              final String pluginKey,
                              final Logger logger) {
        Objects.requireNonNull(classLoader, "classLoader");
        Objects.requireNonNull(dataDirectory, "dataDirectory");
        Objects.requireNonNull(logger, "logger");

        // Null means the resource does not exist, while an empty string means it exists but holds
        // only whitespace; the checks below rely on that difference.
        String token = readJarResource(classLoader, logger);
        if (token != null && isValidToken(token)) {
            return LicenseActivationTokens.normalize(token);
        }

        // Failure checks run in order: placeholder, then non-blank wrong format, then missing, and
        // finally blank. Example: a file holding only spaces strips to "", fails isValidToken,
        // matches none of the first three branches and ends with "License token is blank.".
        if (token != null && token.equals(BBB_PLACEHOLDER)) {
            String message = "License token not injected. Download from BuiltByBit or place your SP license key in "
                    + dataDirectory.resolve(RESOURCE_NAME);
            logger.severe(message);
            throw new IllegalStateException(message);
        }

        if (token != null && !token.isBlank() && !LicenseActivationTokens.isValidKey(token)) {
            String message = RESOURCE_NAME + " must contain a Renlaza license key (SP-XXXX-XXXX-XXXX-XXXX).";
            logger.severe(message);
            throw new IllegalStateException(message);
        }

        if (token == null) {
            String message = RESOURCE_NAME + " not found in JAR resources.";
            logger.severe(message);
            throw new IllegalStateException(message);
        }

        String message = "License token is blank.";
        logger.severe(message);
        throw new IllegalStateException(message);
    }

    /**
     * Null-safe, and the placeholder is rejected by its own test, independently of the key format
     * check.
     */
    public static boolean isValidToken(final String token) {
        return token != null
                && !token.isBlank()
                && !token.equals(BBB_PLACEHOLDER)
                && LicenseActivationTokens.isValidKey(token);
    }

    private static String readJarResource(final ClassLoader classLoader, final Logger logger) {
        try (InputStream in = classLoader.getResourceAsStream(RESOURCE_NAME)) {
            if (in == null) {
                return null;
            }
            // Lines are joined with "\n" and the whole text is stripped. A trailing newline or
            // leading spaces therefore vanish, while line breaks inside the text are kept.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8))) {
                return reader.lines().collect(Collectors.joining("\n")).strip();
            }
        } catch (IOException e) {
            // A read failure is fatal here, unlike a missing resource, which returns null.
            String message = "Failed to read " + RESOURCE_NAME + " from JAR: " + e.getMessage();
            logger.severe(message);
            throw new IllegalStateException(message, e);
        }
    }

    private static String readDataFolderToken(final Path dataDirectory, final Logger logger) {
        Path path = dataDirectory.resolve(RESOURCE_NAME);
        // Returns null when the file is absent or unreadable, logging only a warning for the
        // latter, so this lookup never throws.
        if (!Files.isRegularFile(path)) {
            return null;
        }
        try {
            return Files.readString(path, StandardCharsets.UTF_8).strip();
        } catch (IOException e) {
            logger.warning("[License] Could not read " + path + ": " + e.getMessage());
            return null;
        }
    }
}
