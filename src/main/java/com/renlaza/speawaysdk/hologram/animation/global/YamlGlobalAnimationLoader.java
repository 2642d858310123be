/*
 * Reads a YAML file whose top-level keys each name a section with change-interval and texts,
 * builds a GlobalAnimationDefinition for each valid section, and hands the result to a
 * GlobalAnimationRegistry. load makes a new registry and leaves it empty when the path is not a
 * regular file. reload refills an existing registry and then calls resetAll, or clears the
 * registry when the file is absent. Bad entries are logged as warnings and skipped, so one bad
 * entry does not stop the whole load.
 */
package com.renlaza.speawaysdk.hologram.animation.global;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Loads global animation definitions from a YAML file.
 */
public final class YamlGlobalAnimationLoader {

    private YamlGlobalAnimationLoader() {
    }

    @NotNull
    public static GlobalAnimationRegistry load(@NotNull Plugin plugin, @NotNull Path file) {
        final GlobalAnimationRegistry registry = new GlobalAnimationRegistry(plugin);
        if (!Files.isRegularFile(file)) {
            return registry;
        }
        registry.load(parseDefinitions(plugin, file));
        return registry;
    }

    @NotNull
    public static Map<String, GlobalAnimationDefinition> parseDefinitions(@NotNull Plugin plugin, @NotNull Path file) {
        final YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file.toFile());
        final Map<String, GlobalAnimationDefinition> animations = new LinkedHashMap<>();
        // getKeys(false) yields only top-level keys, and any key whose value is not a section is
        // skipped.
        for (String key : yaml.getKeys(false)) {
            final ConfigurationSection section = yaml.getConfigurationSection(key);
            if (section == null) continue;

            // The long read falls back to an int read and then to 0, so a missing key gives 0,
            // which the positivity check below rejects.
            final long interval = section.getLong("change-interval", section.getInt("change-interval", 0));
            final List<String> texts = section.getStringList("texts");
            if (interval <= 0L) {
                plugin.getLogger().warning("Animation '" + key + "' skipped: change-interval must be positive");
                continue;
            }
            if (texts.isEmpty()) {
                plugin.getLogger().warning("Animation '" + key + "' skipped: texts list is empty");
                continue;
            }
            // The definition constructor may still reject an entry; catching that here keeps the
            // rest loading, and the LinkedHashMap keeps file order.
            try {
                animations.put(key, new GlobalAnimationDefinition(key, interval, texts));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Animation '" + key + "' skipped: " + e.getMessage());
            }
        }
        return animations;
    }

    public static void reload(
            @NotNull Plugin plugin,
            @NotNull GlobalAnimationRegistry registry,
            @NotNull Path file
    ) throws IOException {
        // A missing file empties the registry instead of keeping the old definitions.
        if (!Files.isRegularFile(file)) {
            registry.clear();
            return;
        }
        registry.load(parseDefinitions(plugin, file));
        // resetAll runs only after the new definitions are loaded.
        registry.resetAll();
    }
}
