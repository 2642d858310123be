/*
 * Merges a plugin's bundled locale YAML into the locale file on disk, so that keys added in newer
 * bundled files appear without losing values the user has edited. mergeBundledIntoActiveAt does
 * the work: if the active file is absent it copies the bundled resource; otherwise it loads both
 * documents into mutable maps. It then renames kebab-case keys to camelCase and adds missing keys,
 * and can overwrite chosen strings or fill in blank strings and empty lists from the bundled copy.
 * Finally it writes the map back. A single shared Yaml instance is used for every load and dump.
 */
package com.renlaza.speawaysdk.locale;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Добавляет недостающие ключи из bundled messages в активный файл.
 */
public final class PluginMessagesMerger {

    /**
     * Matches lowercase hyphenated keys with at least one hyphen. For example, "join-message"
     * matches, while "join" and "Join-message" do not.
     */
    private static final Pattern KEBAB_KEY = Pattern.compile("^[a-z][a-z0-9]*(-[a-z0-9]+)+$");

    @NotNull
    private static final Yaml YAML = createYaml();

    private PluginMessagesMerger() {
    }

    public static void mergeBundledIntoActive(
            @NotNull JavaPlugin plugin,
            @NotNull Path localeDirectory,
            @NotNull String localeCode,
            @NotNull String fileName
    ) throws IOException {
        // Same as the full overload with no keys to force-sync, fill if blank or fill if empty.
        mergeBundledIntoActive(plugin, localeDirectory, localeCode, fileName, List.of());
    }

    public static void mergeBundledIntoActive(
            @NotNull JavaPlugin plugin,
            @NotNull Path localeDirectory,
            @NotNull String localeCode,
            @NotNull String fileName,
            @NotNull List<String> forceSyncStringKeys
    ) throws IOException {
        mergeBundledIntoActive(plugin, localeDirectory, localeCode, fileName, forceSyncStringKeys, List.of(), List.of());
    }

    public static void mergeBundledIntoActive(
            @NotNull JavaPlugin plugin,
            @NotNull Path localeDirectory,
            @NotNull String localeCode,
            @NotNull String fileName,
            @NotNull List<String> forceSyncStringKeys,
            @NotNull List<String> blankToBundledStringKeys,
            @NotNull List<String> emptyToBundledListKeys
    ) throws IOException {
        // The active file is expected directly under localeDirectory with the same name as the
        // bundled resource.
        mergeBundledIntoActiveAt(
                plugin,
                localeDirectory.resolve(fileName),
                localeCode,
                fileName,
                forceSyncStringKeys,
                blankToBundledStringKeys,
                emptyToBundledListKeys
        );
    }

    public static void mergeBundledIntoActiveAt(
            @NotNull JavaPlugin plugin,
            @NotNull Path activePath,
            @NotNull String localeCode,
            @NotNull String fileName,
            @NotNull List<String> forceSyncStringKeys,
            @NotNull List<String> blankToBundledStringKeys,
            @NotNull List<String> emptyToBundledListKeys
    ) throws IOException {
        // With no active file there is nothing to preserve, so the bundled file is copied as a
        // whole and no merge runs.
        if (!Files.isRegularFile(activePath)) {
            PluginLocaleFiles.copyBundledLocaleResource(plugin, localeCode, fileName, activePath);
            return;
        }

        // The bundled resource is looked up by locale and file name. For example, "ru" and
        // "messages.yml" give "locale/ru/messages.yml".
        String resourcePath = "locale/" + localeCode + "/" + fileName;
        try (InputStream bundled = plugin.getResource(resourcePath)) {
            // Without a bundled resource, the active file is left untouched and only a warning is
            // logged.
            if (bundled == null) {
                plugin.getLogger().warning("Missing bundled locale for merge: " + resourcePath);
                return;
            }

            Object bundledRoot = YAML.load(bundled);
            // An empty bundled document loads as null, and a scalar or list root has no keys to
            // merge, so the active file is not rewritten in either case.
            if (!(bundledRoot instanceof Map<?, ?> bundledMapRaw)) {
                return;
            }

            @SuppressWarnings("unchecked")
            Map<String, Object> bundledMap = new LinkedHashMap<>((Map<String, Object>) bundledMapRaw);

            // Kebab keys are migrated before the missing-key merge. The user's value then already
            // sits under the camelCase key and counts as present. Otherwise the bundled camelCase
            // default would be added first, and the migration would discard the user's value
            // because the target key already exists.
            Map<String, Object> activeMap = loadMap(activePath);
            migrateKebabKeys(activeMap);
            deepMergeMissing(activeMap, bundledMap);
            // The three sync passes run after the merge, so the keys they read are already filled
            // in. The forced overwrite happens before the blank and empty fallbacks.
            syncStringsFromBundled(activeMap, bundledMap, forceSyncStringKeys);
            syncStringsIfBlank(activeMap, bundledMap, blankToBundledStringKeys);
            syncListsIfEmpty(activeMap, bundledMap, emptyToBundledListKeys);
            // The file is rewritten from the map on every merge, using the dumper options from
            // createYaml.
            writeMap(activePath, activeMap);
        }
    }

    /**
     * Nested maps are migrated depth first, before their parent key is examined. For example,
     * "join-message" is moved to "joinMessage". If "joinMessage" already exists, the kebab entry
     * is removed and the existing value is kept.
     */
    private static void migrateKebabKeys(@NotNull Map<String, Object> map) {
        // Iterates over a copy of the keys because entries are added and removed during the loop.
        // Keys that YAML 1.1 loads as booleans or numbers (yes, on, 1) are kept as they are.
        for (Object rawKey : List.<Object>copyOf(map.keySet())) {
            Object value = map.get(rawKey);
            if (value instanceof Map<?, ?> nestedRaw) {
                @SuppressWarnings("unchecked")
                Map<String, Object> nested = (Map<String, Object>) nestedRaw;
                migrateKebabKeys(nested);
            }
            if (!(rawKey instanceof String key) || !KEBAB_KEY.matcher(key).matches()) {
                continue;
            }
            String camel = kebabToCamel(key);
            if (!camel.equals(key) && !map.containsKey(camel)) {
                // Stored as a deep copy. Nested maps in the copy keep only String keys, and lists
                // in the copy are unmodifiable.
                map.put(camel, deepCopy(value));
            }
            map.remove(key);
        }
    }

    /**
     * Overwrites active strings at dotted paths such as "menu.title" with the bundled value. A key
     * is skipped when the bundled value is missing, is not a string, or is blank, and the active
     * value then stays as it is.
     */
    private static void syncStringsFromBundled(
            @NotNull Map<String, Object> active,
            @NotNull Map<String, Object> bundled,
            @NotNull List<String> keys
    ) {
        for (String key : keys) {
            String bundledValue = getNestedString(bundled, key);
            if (bundledValue == null || bundledValue.isBlank()) {
                continue;
            }
            setNestedString(active, key, bundledValue);
        }
    }

    /**
     * Copies a bundled string only where the active value is missing, is not a string, or is
     * blank. A non-blank active value always wins.
     */
    private static void syncStringsIfBlank(
            @NotNull Map<String, Object> active,
            @NotNull Map<String, Object> bundled,
            @NotNull List<String> keys
    ) {
        for (String key : keys) {
            String value = getNestedString(active, key);
            if (value != null && !value.isBlank()) {
                continue;
            }
            String bundledValue = getNestedString(bundled, key);
            if (bundledValue != null && !bundledValue.isBlank()) {
                setNestedString(active, key, bundledValue);
            }
        }
    }

    /**
     * Copies a bundled list only where the active list is missing or empty and the bundled list
     * has elements. Elements are deep-copied into an unmodifiable list.
     */
    private static void syncListsIfEmpty(
            @NotNull Map<String, Object> active,
            @NotNull Map<String, Object> bundled,
            @NotNull List<String> keys
    ) {
        for (String key : keys) {
            List<?> activeList = getNestedList(active, key);
            if (activeList != null && !activeList.isEmpty()) {
                continue;
            }
            List<?> bundledList = getNestedList(bundled, key);
            if (bundledList != null && !bundledList.isEmpty()) {
                setNestedList(active, key, bundledList.stream().map(PluginMessagesMerger::deepCopy).toList());
            }
        }
    }

    @NotNull
    private static String kebabToCamel(@NotNull String kebabKey) {
        String[] parts = kebabKey.split("-");
        StringBuilder builder = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].isEmpty()) {
                continue;
            }
            builder.append(parts[i].substring(0, 1).toUpperCase(Locale.ROOT));
            if (parts[i].length() > 1) {
                builder.append(parts[i].substring(1));
            }
        }
        return builder.toString();
    }

    /**
     * Only a list-to-list pair qualifies. An empty active list is replaced when the bundled list
     * has elements, but empty maps and mismatched types are never replaced here.
     */
    private static boolean shouldReplaceEmptyCollection(@NotNull Object existingValue, @NotNull Object bundledValue) {
        if (!(existingValue instanceof List<?> existingList) || !(bundledValue instanceof List<?> bundledList)) {
            return false;
        }
        return existingList.isEmpty() && !bundledList.isEmpty();
    }

    /**
     * Walks the bundled map and adds each key the active map lacks. When both values are maps it
     * recurses into them. Any other value already present in the active map is kept, even when its
     * type differs from the bundled one.
     */
    private static void deepMergeMissing(@NotNull Map<String, Object> active, @NotNull Map<String, Object> bundled) {
        // Keys are read as Object, since YAML 1.1 loads keys such as yes, on or 1 as booleans or
        // numbers.
        @SuppressWarnings("unchecked")
        Map<Object, Object> target = (Map<Object, Object>) (Map<?, ?>) active;
        for (Map.Entry<?, Object> entry : bundled.entrySet()) {
            Object key = entry.getKey();
            Object bundledValue = entry.getValue();
            Object activeValue = active.get(key);

            // A key present with no value loads as null and is treated as missing, so it receives
            // the bundled default.
            if (activeValue == null || shouldReplaceEmptyCollection(activeValue, bundledValue)) {
                target.put(key, deepCopy(bundledValue));
                continue;
            }

            if (bundledValue instanceof Map<?, ?> bundledNested && activeValue instanceof Map<?, ?> activeNested) {
                @SuppressWarnings("unchecked")
                Map<String, Object> activeMap = (Map<String, Object>) activeNested;
                @SuppressWarnings("unchecked")
                Map<String, Object> bundledMap = (Map<String, Object>) bundledNested;
                deepMergeMissing(activeMap, bundledMap);
            }
        }
    }

    /**
     * Splits the key on dots and descends through maps. It returns null when an intermediate value
     * is not a map or the final value is not a String, so an unquoted number such as 5 yields
     * null.
     */
    private static String getNestedString(@NotNull Map<String, Object> root, @NotNull String dottedKey) {
        String[] parts = dottedKey.split("\\.");
        Object current = root;
        for (String part : parts) {
            if (!(current instanceof Map<?, ?> map)) {
                return null;
            }
            current = map.get(part);
        }
        return current instanceof String value ? value : null;
    }

    /**
     * Descends by dotted path and creates a LinkedHashMap for any missing or non-map intermediate
     * value. For example, setting "menu.title" while "menu" holds a scalar replaces that scalar
     * with a new map.
     */
    private static void setNestedString(@NotNull Map<String, Object> root, @NotNull String dottedKey, @NotNull String value) {
        String[] parts = dottedKey.split("\\.");
        Map<String, Object> current = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = current.get(parts[i]);
            if (!(next instanceof Map<?, ?> nextMap)) {
                Map<String, Object> created = new LinkedHashMap<>();
                current.put(parts[i], created);
                current = created;
            } else {
                @SuppressWarnings("unchecked")
                Map<String, Object> casted = (Map<String, Object>) nextMap;
                current = casted;
            }
        }
        current.put(parts[parts.length - 1], value);
    }

    /**
     * Same traversal as getNestedString, but it returns the final value only when it is a List.
     */
    private static List<?> getNestedList(@NotNull Map<String, Object> root, @NotNull String dottedKey) {
        String[] parts = dottedKey.split("\\.");
        Object current = root;
        for (String part : parts) {
            if (!(current instanceof Map<?, ?> map)) {
                return null;
            }
            current = map.get(part);
        }
        return current instanceof List<?> list ? list : null;
    }

    /**
     * Same path creation as setNestedString, with a list stored at the last segment.
     */
    private static void setNestedList(@NotNull Map<String, Object> root, @NotNull String dottedKey, @NotNull List<?> value) {
        String[] parts = dottedKey.split("\\.");
        Map<String, Object> current = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = current.get(parts[i]);
            if (!(next instanceof Map<?, ?> nextMap)) {
                Map<String, Object> created = new LinkedHashMap<>();
                current.put(parts[i], created);
                current = created;
            } else {
                @SuppressWarnings("unchecked")
                Map<String, Object> casted = (Map<String, Object>) nextMap;
                current = casted;
            }
        }
        current.put(parts[parts.length - 1], value);
    }

    @NotNull
    private static Map<String, Object> loadMap(@NotNull Path path) throws IOException {
        // An empty file loads as null and becomes an empty map. The merge then fills it entirely
        // from the bundled map.
        Object loaded = YAML.load(Files.readString(path));
        if (!(loaded instanceof Map<?, ?> map)) {
            return new LinkedHashMap<>();
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> result = new LinkedHashMap<>((Map<String, Object>) map);
        return result;
    }

    private static void writeMap(@NotNull Path path, @NotNull Map<String, Object> map) throws IOException {
        Files.writeString(path, YAML.dump(map));
    }

    /**
     * Rebuilds maps as LinkedHashMaps that keep only String keys, rebuilds lists as unmodifiable
     * lists, and returns scalars as they are.
     */
    private static Object deepCopy(Object value) {
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (entry.getKey() instanceof String key) {
                    copy.put(key, deepCopy(entry.getValue()));
                }
            }
            return copy;
        }
        if (value instanceof List<?> list) {
            return list.stream().map(PluginMessagesMerger::deepCopy).toList();
        }
        return value;
    }

    @NotNull
    private static Yaml createYaml() {
        // Block style with an indent of 2 writes nested maps and lists on separate indented lines
        // instead of inline flow.
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setPrettyFlow(true);
        options.setIndent(2);
        return new Yaml(options);
    }
}
