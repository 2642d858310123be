/*
 * Brings a user's editable locale YAML file up to date with the copy bundled in the plugin jar. If
 * the active file is absent, the bundled resource is copied whole. Otherwise both files are parsed
 * into insertion-ordered maps and then several steps mutate the same active map in place. First,
 * hyphenated keys are renamed to camelCase. Next, keys found only in the bundle are added. Then
 * the listed dotted paths are overwritten with bundled strings, and the map is dumped back over
 * the file. Renaming runs before merging, so a renamed key already counts as present when bundled
 * camelCase keys are compared and is not filled in a second time. One shared YAML instance does
 * all loading and dumping.
 */
package com.renlaza.speawaysdk.velocity.locale;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public final class VelocityMessagesMerger {
    /**
     * Matches lowercase hyphenated keys whose segments are all non-empty and whose first character
     * is a letter: "join-message" matches, while "join", "Join-msg" and "a--b" do not.
     */
    private static final Pattern KEBAB_KEY = Pattern.compile("^[a-z][a-z0-9]*(-[a-z0-9]+)+$");
    private static final @NotNull Yaml YAML = createYaml();

    private VelocityMessagesMerger() {
    }

    /**
     * Same as the full overload with no legacy paths, so existing values are never overwritten and
     * only missing keys are added.
     */
    public static void mergeBundledIntoActive(
            @NotNull ClassLoader classLoader,
            @NotNull Path dataDirectory,
            @NotNull String requestedLanguage,
            @NotNull String fileName,
            @NotNull Logger logger
    ) throws IOException {
        mergeBundledIntoActive(classLoader, dataDirectory, requestedLanguage, fileName, List.of(), logger);
    }

    public static void mergeBundledIntoActive(
            @NotNull ClassLoader classLoader,
            @NotNull Path dataDirectory,
            @NotNull String requestedLanguage,
            @NotNull String fileName,
            @NotNull List<String> legacyUserPathsToSyncFromBundled,
            @NotNull Logger logger
    ) throws IOException {
        Path activePath = VelocityLocaleFiles.localeFilePath(dataDirectory, requestedLanguage, fileName);
        mergeBundledIntoActiveAt(classLoader, activePath, requestedLanguage, fileName, legacyUserPathsToSyncFromBundled, logger);
    }

    public static void mergeBundledIntoActiveAt(
            @NotNull ClassLoader classLoader,
            @NotNull Path activePath,
            @NotNull String requestedLanguage,
            @NotNull String fileName,
            @NotNull List<String> legacyUserPathsToSyncFromBundled,
            @NotNull Logger logger
    ) throws IOException {
        // A missing path, or one that is a directory, gets a fresh copy of the bundled resource
        // and no merge.
        if (!Files.isRegularFile(activePath)) {
            VelocityLocaleFiles.copyBundledLocaleResource(classLoader, requestedLanguage, fileName, activePath, logger);
            return;
        }

        // Classloader resource names use forward slashes, so language "en_us" and file
        // "messages.yml" give "locale/en_us/messages.yml".
        String resourcePath = "locale/" + requestedLanguage + "/" + fileName;
        try (InputStream in = classLoader.getResourceAsStream(resourcePath)) {
            if (in == null) {
                logger.warning("Missing bundled locale for merge: " + resourcePath);
                return;
            }

            Object rawBundled = YAML.load(in);
            // An empty bundled file, or one whose top level is a list or a scalar, leaves the
            // active file untouched.
            if (!(rawBundled instanceof Map<?, ?>)) {
                return;
            }

            // The copy is shallow, so nested maps are the parsed ones; deepMergeMissing copies
            // them before inserting, which keeps the active tree from sharing objects with the
            // bundle.
            Map<String, Object> bundled = new LinkedHashMap<>((Map<String, Object>) rawBundled);
            // An empty or non-map active file loads as an empty map, so the whole bundle is merged
            // into it and written out.
            Map<String, Object> active = loadMap(activePath);

            migrateKebabKeys(active);
            deepMergeMissing(active, bundled);
            syncStringsFromBundled(active, bundled, legacyUserPathsToSyncFromBundled);
            // The file is rewritten even when nothing changed, and because it is dumped from the
            // map, comments and formatting in the user's file are not kept.
            writeMap(activePath, active);
        }
    }

    /**
     * Iterates over a snapshot of the keys because the loop adds and removes entries, and recurses
     * into nested maps before renaming at this level. If the camelCase key already exists, the
     * hyphenated entry is dropped and the existing value wins: {"join-message": "a",
     * "joinMessage": "b"} becomes {"joinMessage": "b"}. Renamed keys move to the end of the map
     * order.
     */
    private static void migrateKebabKeys(@NotNull Map<String, Object> map) {
        for (String key : List.copyOf(map.keySet())) {
            Object value = map.get(key);
            if (value instanceof Map<?, ?> nested) {
                migrateKebabKeys((Map<String, Object>) nested);
            }

            if (!KEBAB_KEY.matcher(key).matches()) {
                continue;
            }

            String camel = kebabToCamel(key);
            if (!camel.equals(key) && !map.containsKey(camel)) {
                map.put(camel, deepCopy(value));
            }

            map.remove(key);
        }
    }

    /**
     * For each dotted path, a non-blank bundled string replaces the active value. Paths that are
     * missing, blank or non-string in the bundle keep the user's value.
     */
    private static void syncStringsFromBundled(
            @NotNull Map<String, Object> active,
            @NotNull Map<String, Object> bundled,
            @NotNull List<String> userPaths
    ) {
        for (String path : userPaths) {
            Object bundledValue = getNestedString(bundled, path);
            if (bundledValue instanceof String bundledString && !bundledString.isBlank()) {
                setNestedString(active, path, bundledString);
            }
        }
    }

    /**
     * "join-message-text" splits into join, message and text and becomes "joinMessageText"; empty
     * segments are skipped.
     */
    private static @NotNull String kebabToCamel(@NotNull String kebab) {
        String[] parts = kebab.split("-");
        StringBuilder result = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].isEmpty()) {
                continue;
            }
            result.append(parts[i].substring(0, 1).toUpperCase(Locale.ROOT));
            if (parts[i].length() > 1) {
                result.append(parts[i].substring(1));
            }
        }
        return result.toString();
    }

    /**
     * Adds bundled keys that are absent from active, recursing only where both sides hold maps;
     * other existing values are never changed. For example, active {a:{x:1}} with bundled
     * {a:{x:2,y:3}, b:4} gives {a:{x:1,y:3}, b:4}. If active holds a string where the bundle has a
     * map, the string is kept.
     */
    private static void deepMergeMissing(@NotNull Map<String, Object> active, @NotNull Map<String, Object> bundled) {
        for (Map.Entry<String, Object> entry : bundled.entrySet()) {
            String key = entry.getKey();
            Object bundledValue = entry.getValue();
            Object activeValue = active.get(key);

            // Also true for a key written with no value in YAML, which parses to null and is then
            // filled from the bundle.
            if (activeValue == null) {
                active.put(key, deepCopy(bundledValue));
                continue;
            }

            if (!(bundledValue instanceof Map<?, ?> bundledMap) || !(activeValue instanceof Map<?, ?> activeMap)) {
                continue;
            }

            deepMergeMissing((Map<String, Object>) activeMap, (Map<String, Object>) bundledMap);
        }
    }

    /**
     * Walks dot-separated segments, returning null as soon as a step is not a map or the end value
     * is not a string: "a.b" on {a:{b:"x"}} gives "x", and on {a:"x"} gives null.
     */
    private static @Nullable String getNestedString(@NotNull Map<String, Object> root, @NotNull String path) {
        String[] parts = path.split("\\.");
        Object current = root;

        for (String part : parts) {
            if (!(current instanceof Map<?, ?> map)) {
                return null;
            }
            current = map.get(part);
        }

        return current instanceof String ? (String) current : null;
    }

    /**
     * Intermediate nodes that are absent or not maps are replaced with new empty maps, so setting
     * "a.b" where a is "x" turns a into {b: value}.
     */
    private static void setNestedString(@NotNull Map<String, Object> root, @NotNull String path, @NotNull String value) {
        String[] parts = path.split("\\.");
        Map<String, Object> current = root;

        for (int i = 0; i < parts.length - 1; i++) {
            Object next = current.get(parts[i]);
            if (!(next instanceof Map<?, ?>)) {
                next = new LinkedHashMap<String, Object>();
                current.put(parts[i], next);
            }
            current = (Map<String, Object>) next;
        }

        current.put(parts[parts.length - 1], value);
    }

    private static @NotNull Map<String, Object> loadMap(@NotNull Path path) throws IOException {
        String content = Files.readString(path);
        Object raw = YAML.load(content);
        if (raw instanceof Map<?, ?> map) {
            return new LinkedHashMap<>((Map<String, Object>) map);
        }
        return new LinkedHashMap<>();
    }

    private static void writeMap(@NotNull Path path, @NotNull Map<String, Object> data) throws IOException {
        Files.writeString(path, YAML.dump(data));
    }

    /**
     * Maps are rebuilt as LinkedHashMaps that drop non-string keys, such as the integer key YAML
     * parses from "1:". Lists become unmodifiable lists of copied elements, and other values are
     * returned as they are.
     */
    private static @Nullable Object deepCopy(@Nullable Object value) {
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (!(entry.getKey() instanceof String string)) {
                    continue;
                }
                copy.put(string, deepCopy(entry.getValue()));
            }
            return copy;
        }

        if (value instanceof List<?> list) {
            return list.stream().map(VelocityMessagesMerger::deepCopy).toList();
        }

        return value;
    }

    /**
     * Block style writes nested maps as indented lines rather than inline {a: b} form, with two
     * spaces per level.
     */
    private static @NotNull Yaml createYaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setPrettyFlow(true);
        options.setIndent(2);
        return new Yaml(options);
    }
}
