package com.renlaza.speawaysdk.license;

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

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the license key from the JAR's {@code bbb_license.key} resource.
 *
 * <p>A missing, blank or malformed key, or the un-replaced placeholder, is logged
 * and rejected with an {@link IllegalStateException}.
 */
public final class BbbLicenseReader {

    private static final String RESOURCE_NAME = "bbb_license.key";
    private static final String BBB_PLACEHOLDER = "%%" + "__RENLAZA__" + "%%";

    private BbbLicenseReader() {
        throw new AssertionError("BbbLicenseReader is a static utility");
    }

    /**
     * Read the activation key from the JAR resources.
     *
     * @param plugin the calling plugin (used for {@link Plugin#getResource(String)}, {@link Plugin#getLogger()}, and the plugin name in error messages).
     * @return the normalised license key.
     * @throws IllegalStateException if the resource is missing, unreadable, blank,
     *                               still the placeholder, or not a valid license key.
     */
    @NotNull
    public static String read(@NotNull Plugin plugin) {
        Objects.requireNonNull(plugin, "plugin");
        Logger log = plugin.getLogger();
        String token = readJarResource(plugin, log);
        // The checks run from most to least specific: valid key, placeholder,
        // present-but-malformed, missing. Blank is the only case left to reach the final throw.
        if (isValidToken(token)) {
            return LicenseActivationTokens.normalize(token);
        }
        // The token has already been stripped, so a placeholder with only surrounding whitespace
        // still matches here. A placeholder with other text around it is reported as malformed
        // instead.
        if (token != null && token.equals(BBB_PLACEHOLDER)) {
            String msg = "License token not injected. Download from BuiltByBit or place your SP license key"
                    + " in plugins/" + plugin.getName() + "/" + RESOURCE_NAME;
            log.severe(msg);
            throw new IllegalStateException(msg);
        }
        if (token != null && !token.isBlank() && !LicenseActivationTokens.isValidKey(token)) {
            String msg = RESOURCE_NAME + " must contain a Renlaza license key (SP-XXXX-XXXX-XXXX-XXXX).";
            log.severe(msg);
            throw new IllegalStateException(msg);
        }
        if (token == null) {
            String msg = RESOURCE_NAME + " not found in JAR resources.";
            log.severe(msg);
            throw new IllegalStateException(msg);
        }
        String msg = "License token is blank.";
        log.severe(msg);
        throw new IllegalStateException(msg);
    }

    @Nullable
    private static String readJarResource(@NotNull Plugin plugin, @NotNull Logger log) {
        // A null stream means the resource isn't in the JAR. read turns that null into the
        // not-found error.
        try (InputStream in = plugin.getResource(RESOURCE_NAME)) {
            if (in == null) {
                return null;
            }
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                // Stripping the joined lines lets a trailing newline in the file pass validation.
                // An empty resource becomes "" and is reported as blank.
                return r.lines().collect(Collectors.joining("\n")).strip();
            }
        } catch (IOException e) {
            String msg = "Failed to read " + RESOURCE_NAME + " from JAR: " + e.getMessage();
            log.severe(msg);
            throw new IllegalStateException(msg, e);
        }
    }

    @Nullable
    private static String readDataFolderToken(@NotNull Plugin plugin) {
        Path path = plugin.getDataFolder().toPath().resolve(RESOURCE_NAME);
        if (!Files.isRegularFile(path)) {
            return null;
        }
        try {
            return Files.readString(path, StandardCharsets.UTF_8).strip();
        } catch (IOException e) {
            plugin.getLogger().warning("[License] Could not read " + path + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * @return {@code true} if {@code token} is a valid license key.
     * {@code false} for blank, missing, or the un-replaced placeholder.
     */
    public static boolean isValidToken(@Nullable String token) {
        return token != null
                && !token.isBlank()
                && !token.equals(BBB_PLACEHOLDER)
                && LicenseActivationTokens.isValidKey(token);
    }
}
