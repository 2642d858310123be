/*
 * Collects resource pack files in memory as zip entry paths mapped to bytes, then writes them as
 * one zip archive and records its SHA-1. Files arrive from a directory tree placed under
 * assets/{namespace}/ or one at a time by explicit path, and both routes go through addFileBytes.
 * build serializes whatever entries exist when it is called, and getPackHash reflects only the
 * latest build.
 */
package com.renlaza.speawaysdk.resourcepack.impl;

import com.renlaza.speawaysdk.resourcepack.ResourcePackBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Default implementation of {@link ResourcePackBuilder} that creates ZIP-based resource packs.
 *
 * <h3>ZIP Structure</h3>
 * <pre>
 * resource_pack.zip
 * └── assets/
 *     └── {namespace}/
 *         └── ...          ← files copied from the namespace's assets directory
 * </pre>
 *
 * <h3>Conflict Handling</h3>
 * <p>When multiple sources add files at the same path, the <b>last one wins</b>.
 */
public class DefaultResourcePackBuilder implements ResourcePackBuilder {

    private static final Logger LOGGER = Logger.getLogger(DefaultResourcePackBuilder.class.getName());

    /** Ordered map of zip entry paths → byte content. */
    private final Map<String, byte[]> entries = new LinkedHashMap<>();

    /**
     * Hex SHA-1 of the archive written by the most recent build; null until build has completed
     * once.
     */
    private String packHash;

    @Override
    public ResourcePackBuilder addNamespace(String namespace, Path assetsPath) {
        // A missing or non-directory path is logged and skipped instead of thrown, leaving
        // existing entries untouched.
        if (!Files.isDirectory(assetsPath)) {
            LOGGER.warning("Assets path does not exist or is not a directory: " + assetsPath);
            return this;
        }

        try {
            final String basePath = "assets/" + namespace + "/";
            // Only file visits add entries; directories get no zip entries of their own. Example:
            // assetsPath /p/assets, file /p/assets/textures/a.png and namespace demo give
            // assets/demo/textures/a.png.
            Files.walkFileTree(assetsPath, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    // Relative to the assets directory, normalized to forward slashes
                    String relative = assetsPath.relativize(file).toString().replace('\\', '/');
                    String zipPath = basePath + relative;
                    addFileBytes(zipPath, Files.readAllBytes(file));
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            // An I/O error ends the walk but keeps the files already added, so a failed namespace
            // can leave partial entries.
            LOGGER.warning("Failed to walk assets directory: " + assetsPath + " - " + e.getMessage());
        }

        return this;
    }

    @Override
    public ResourcePackBuilder addFile(String zipEntryPath, byte[] content) {
        addFileBytes(zipEntryPath, content);
        return this;
    }

    private void addFileBytes(String zipEntryPath, byte[] content) {
        // Replacing an existing key in a LinkedHashMap keeps its first position, so the newer
        // bytes are written where the path first appeared.
        if (entries.containsKey(zipEntryPath)) {
            LOGGER.fine("Conflict: duplicate pack path '" + zipEntryPath + "'. Overwriting with latest.");
        }
        // The caller's array is kept as given, so changes to it before build show up in the
        // archive.
        entries.put(zipEntryPath, content);
    }

    @Override
    public Path build(Path outputDir, String zipFileName) throws IOException {
        Objects.requireNonNull(zipFileName, "archiveFileName");
        if (!zipFileName.endsWith(".zip")) {
            throw new IllegalArgumentException("archiveFileName must end with .zip: " + zipFileName);
        }

        Files.createDirectories(outputDir);

        Path zipPath = outputDir.resolve(zipFileName);

        // Building in memory makes the bytes written to disk exactly the bytes that are hashed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try (ZipOutputStream zos = new ZipOutputStream(baos)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                ZipEntry zipEntry = new ZipEntry(entry.getKey());
                // A fixed time keeps the bytes, and so the SHA-1, the same for the same files.
                zipEntry.setTime(0L);
                zos.putNextEntry(zipEntry);
                zos.write(entry.getValue());
                zos.closeEntry();
            }
        }

        // Read only after the try block has closed the zip stream, since closing writes the
        // central directory; earlier bytes would not form a complete archive.
        byte[] zipBytes = baos.toByteArray();
        Files.write(zipPath, zipBytes);

        this.packHash = sha1(zipBytes);

        LOGGER.fine("Resource pack built: " + zipPath + " (SHA-1: " + packHash + ", entries: " + entries.size() + ")");
        return zipPath;
    }

    @Override
    public String getPackHash() {
        return packHash;
    }

    /**
     * Returns the current set of entry paths (for inspection/testing).
     */
    public Set<String> entryPaths() {
        // A read-only view backed by the map, so it shows later additions in insertion order.
        return Collections.unmodifiableSet(entries.keySet());
    }

    /**
     * Returns the content of an entry, or null if not found.
     */
    public byte[] getEntryBytes(String zipEntryPath) {
        return entries.get(zipEntryPath);
    }

    // ─── Utility ───────────────────────────────────────────────────────

    private static String sha1(byte[] data) {
        try {
            // Each of the 20 digest bytes becomes two lowercase hex digits, 40 characters in all;
            // 0x0a prints as 0a and byte -1 as ff.
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(data);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA-1 not available", e);
        }
    }
}
