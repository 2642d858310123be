/*
 * Gives each installation a persistent random identifier, stored in an instance.id file two
 * directories above the cache file. resolve reuses a stored id that matches the pattern, and
 * otherwise generates a new one and writes it.
 */
package com.renlaza.speawaysdk.license.impl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.regex.Pattern;

public final class InstanceIds {

    /**
     * 16 to 128 URL-safe characters; a file whose content fails this check is overwritten with a
     * new id.
     */
    private static final Pattern VALID = Pattern.compile("^[A-Za-z0-9_-]{16,128}$");
    private static final String FILE_NAME = "instance.id";

    private InstanceIds() {
        throw new AssertionError("InstanceIds is a static utility");
    }

    /**
     * The class-level lock stops two threads in this process from generating different ids at
     * once. I/O errors become IllegalStateException, which check turns into VALIDATION_FAILED.
     */
    public static synchronized String resolve(Path cacheFile) {
        Path file = locate(cacheFile);
        try {
            if (Files.isRegularFile(file)) {
                String existing = Files.readString(file, StandardCharsets.UTF_8).strip();
                if (VALID.matcher(existing).matches()) {
                    return existing;
                }
            }
            // 24 bytes encode to exactly 32 characters without padding, which is within the
            // pattern.
            byte[] random = new byte[24];
            new SecureRandom().nextBytes(random);
            String generated = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
            Path parent = file.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            Files.writeString(file, generated + "\n", StandardCharsets.UTF_8);
            return generated;
        } catch (IOException ioEx) {
            throw new IllegalStateException(
                    "Cannot read or create " + file + ": " + ioEx.getMessage(), ioEx);
        }
    }

    static Path locate(Path cacheFile) {
        // For a cache at /srv/plugins/X/license.cache, the id file is /srv/plugins/instance.id.
        // Without a grandparent directory, the cache's own directory is used, and without that,
        // the current directory.
        Path dataDir = cacheFile.toAbsolutePath().getParent();
        Path pluginDir = dataDir != null && dataDir.getParent() != null ? dataDir.getParent() : dataDir;
        return pluginDir == null ? Path.of(FILE_NAME) : pluginDir.resolve(FILE_NAME);
    }
}
