// Stand-in for the ItemsAdder API type dev.lone.itemsadder.api.ItemsAdder: loads items from plugins/ItemsAdder/contents/<ns>/**.yml.
package dev.lone.itemsadder.api;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class ItemsAdder {

    private static Map<String, CustomStack> items;

    private ItemsAdder() {
    }

    /** Re-reads every contents file: {@code info.namespace} plus {@code items.<id>.resource.material}. */
    public static synchronized void reloadPackAndMerged() {
        Map<String, CustomStack> loaded = new HashMap<>();
        Path contents = Bukkit.getServer().getPluginsFolder().toPath().resolve("ItemsAdder").resolve("contents");
        if (Files.isDirectory(contents)) {
            List<Path> files;
            try (Stream<Path> walk = Files.walk(contents)) {
                files = walk.filter(file -> file.toString().endsWith(".yml")).sorted().toList();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + contents, e);
            }
            for (Path file : files) {
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file.toFile());
                String namespace = yaml.getString("info.namespace");
                ConfigurationSection section = yaml.getConfigurationSection("items");
                if (namespace == null || section == null) {
                    continue;
                }
                for (String id : section.getKeys(false)) {
                    Material material = Material.matchMaterial(section.getString(id + ".resource.material", ""));
                    if (material != null) {
                        loaded.put(namespace + ":" + id, new CustomStack(material));
                    }
                }
            }
        }
        items = loaded;
        Bukkit.getLogger().info("[ItemsAdder] Loaded " + loaded.size() + " item(s)");
    }

    /** The loaded items, read on first use. */
    static synchronized Map<String, CustomStack> items() {
        // This stub reads the contents folder synchronously on the first lookup; the real
        // ItemsAdder loads its items itself and fires ItemsAdderLoadDataEvent once they are ready.
        if (items == null) {
            reloadPackAndMerged();
        }
        return items;
    }
}
