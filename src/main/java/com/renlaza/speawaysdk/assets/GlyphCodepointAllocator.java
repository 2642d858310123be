/*
 * Hands out stable per-glyph characters from the fixed private-use block U+F900 to U+F9FF and
 * remembers them across restarts in a YAML registry file. Each call to allocate loads the registry
 * once, scans every Nexo glyph YAML except the caller's own namespace file for codepoints already
 * in use, and then either keeps the stored codepoint for the key or picks the lowest free one and
 * rewrites the registry. The allocation map and the loaded flag are static state shared by all
 * callers, so every read and write goes through the synchronized allocate method.
 */
package com.renlaza.speawaysdk.assets;

import com.renlaza.speawaysdk.nexo.NexoWorkspace;

import de.exlll.configlib.NameFormatters;
import de.exlll.configlib.YamlConfigurationProperties;
import de.exlll.configlib.YamlConfigurations;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.yaml.snakeyaml.Yaml;

/**
 * Process-wide codepoint allocator shared by every RenlazaSDK consumer.
 * Allocations live in {@code plugins/RenlazaSDK/glyph-registry.yml}; on every
 * allocation the live Nexo glyph definitions are re-scanned so codepoints already
 * published by other plugins are treated as reserved.
 */
final class GlyphCodepointAllocator {

    /**
     * Inclusive bounds, giving 256 possible codepoints in total.
     */
    private static final int RANGE_START = 0xF900;
    private static final int RANGE_END = 0xF9FF;

    private static final YamlConfigurationProperties YAML_PROPERTIES =
            YamlConfigurationProperties.newBuilder()
                    .createParentDirectories(true)
                    .setNameFormatter(NameFormatters.LOWER_KEBAB_CASE)
                    .build();

    /**
     * Insertion order is kept so the persisted registry lists keys in the order they were first
     * allocated.
     */
    private static final Map<String, Integer> ALLOCATIONS = new LinkedHashMap<>();
    /**
     * Set once and never reset, so the registry file is read at most once per process.
     */
    private static boolean loaded = false;

    private GlyphCodepointAllocator() {
    }

    static synchronized char allocate(Path pluginsFolder, String namespace, String id, Logger logger) {
        Path registryPath = registryPath(pluginsFolder);
        ensureLoaded(registryPath, logger);
        // Keys combine namespace and id, so the same id under two namespaces gets two separate
        // codepoints.
        String key = namespace + ':' + id;
        // The caller's own namespace file is excluded from the scan so its previously published
        // codepoints don't count as conflicts with themselves.
        Set<Integer> occupied = scanReservedCodepoints(pluginsFolder,
                NexoWorkspace.glyphsRenlaza(pluginsFolder).resolve(namespace + ".yml"), logger);

        Integer existing = ALLOCATIONS.get(key);
        // A stored codepoint is reused only while no other Nexo glyph file claims it; otherwise
        // the key is given a new one below.
        if (existing != null && !occupied.contains(existing)) {
            return (char) existing.intValue();
        }
        if (existing != null) {
            logger.warning("[Assets] Glyph codepoint U+" + AssetManifest.formatCodepointHex(existing)
                    + " for " + key + " now conflicts with another Nexo glyph; reassigning.");
        }

        // Stale values of this key are still in ALLOCATIONS at this point, so nextFree cannot hand
        // the conflicting codepoint back.
        int codepoint = nextFree(occupied);
        ALLOCATIONS.put(key, codepoint);
        // The registry is rewritten after every new or changed allocation; a failed write is only
        // logged, and the codepoint is still returned.
        persist(registryPath, logger);
        return (char) codepoint;
    }

    /**
     * Returns the lowest codepoint that is neither found in the scan nor held by any key. For
     * example, if F900 and F901 are allocated and the scan finds F902, the result is U+F903.
     */
    private static int nextFree(Set<Integer> occupied) {
        Set<Integer> reserved = new HashSet<>(occupied);
        reserved.addAll(ALLOCATIONS.values());
        for (int codepoint = RANGE_START; codepoint <= RANGE_END; codepoint++) {
            if (!reserved.contains(codepoint)) {
                return codepoint;
            }
        }
        throw new IllegalStateException(
                "No free glyph codepoints left in the reserved Renlaza range (U+F900-U+F9FF)");
    }

    private static void ensureLoaded(Path registryPath, Logger logger) {
        if (loaded) {
            return;
        }
        // The flag is set before the file is read, so a missing or unreadable registry is not
        // retried on later calls.
        loaded = true;
        if (!Files.isRegularFile(registryPath)) {
            return;
        }
        try {
            GlyphRegistryYaml registry = YamlConfigurations.load(
                    registryPath,
                    GlyphRegistryYaml.class,
                    YAML_PROPERTIES);
            for (Map.Entry<String, String> entry : registry.getAllocations().entrySet()) {
                try {
                    // Each entry is parsed on its own, so one bad value drops only that key and
                    // the rest still load.
                    ALLOCATIONS.put(entry.getKey(), AssetManifest.parseCodepoint(entry.getValue()));
                } catch (RuntimeException ex) {
                    logger.log(Level.WARNING, "[Assets] Ignoring invalid glyph registry entry: " + entry.getKey(), ex);
                }
            }
        } catch (RuntimeException ex) {
            logger.log(Level.WARNING, "[Assets] Failed to load glyph registry at " + registryPath, ex);
        }
    }

    /**
     * Writes the entire allocation map as hex strings, replacing whatever the file held before.
     */
    private static void persist(Path registryPath, Logger logger) {
        GlyphRegistryYaml registry = new GlyphRegistryYaml();
        Map<String, String> hex = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : ALLOCATIONS.entrySet()) {
            hex.put(entry.getKey(), AssetManifest.formatCodepointHex(entry.getValue()));
        }
        registry.setAllocations(hex);
        try {
            YamlConfigurations.save(registryPath, GlyphRegistryYaml.class, registry, YAML_PROPERTIES);
        } catch (RuntimeException ex) {
            logger.log(Level.WARNING, "[Assets] Failed to persist glyph registry at " + registryPath, ex);
        }
    }

    private static Path registryPath(Path pluginsFolder) {
        return pluginsFolder.resolve("RenlazaSDK").resolve("glyph-registry.yml");
    }

    /**
     * Walks the whole glyphs tree recursively, including subfolders, and accepts both .yml and
     * .yaml files; a missing folder yields an empty set.
     */
    private static Set<Integer> scanReservedCodepoints(Path pluginsFolder, Path self, Logger logger) {
        Set<Integer> occupied = new HashSet<>();
        Path glyphsRoot = NexoWorkspace.nexoRoot(pluginsFolder).resolve("glyphs");
        if (!Files.isDirectory(glyphsRoot)) {
            return occupied;
        }

        try (Stream<Path> walk = Files.walk(glyphsRoot)) {
            walk.filter(Files::isRegularFile)
                    .filter(path -> !path.equals(self))
                    .filter(path -> {
                        String name = path.getFileName().toString();
                        return name.endsWith(".yml") || name.endsWith(".yaml");
                    })
                    .forEach(path -> collectCodepoints(path, occupied, logger));
        } catch (IOException ex) {
            logger.log(Level.WARNING, "[Assets] Failed to scan Nexo glyphs for codepoint reservations", ex);
        }
        return occupied;
    }

    /**
     * Files that cannot be read or parsed are skipped and logged only at FINE, so one broken file
     * does not stop the scan.
     */
    private static void collectCodepoints(Path glyphFile, Set<Integer> occupied, Logger logger) {
        try {
            Object root = new Yaml().load(Files.readString(glyphFile, StandardCharsets.UTF_8));
            collectCodepoints(root, occupied);
        } catch (Exception ex) {
            logger.log(Level.FINE, "[Assets] Skipping unreadable glyph file during codepoint scan: " + glyphFile, ex);
        }
    }

    /**
     * Searches the parsed YAML tree at any depth for entries keyed "codepoint". Each value is
     * converted to text before parsing, so both quoted and unquoted values are read; values that
     * fail to parse are silently skipped.
     */
    private static void collectCodepoints(Object node, Set<Integer> occupied) {
        if (node instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if ("codepoint".equals(entry.getKey()) && entry.getValue() != null) {
                    try {
                        occupied.add(AssetManifest.parseCodepoint(String.valueOf(entry.getValue())));
                    } catch (RuntimeException ignored) {
                    }
                    // The value under a codepoint key is not searched further.
                    continue;
                }
                collectCodepoints(entry.getValue(), occupied);
            }
        } else if (node instanceof List<?> list) {
            for (Object item : list) {
                collectCodepoints(item, occupied);
            }
        }
    }
}
