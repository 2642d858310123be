// Stand-in for the Nexo plugin main class com.nexomc.nexo.NexoPlugin: loads items from its items/ folder; "nexo reload" re-reads them.
package com.nexomc.nexo;

import com.nexomc.nexo.items.ItemBuilder;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import standin.paper.StandInServer;

public final class NexoPlugin extends JavaPlugin {

    private static NexoPlugin instance;

    private Map<String, ItemBuilder> items = Map.of();

    public static NexoPlugin instance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        new java.io.File(getDataFolder(), "items").mkdirs();
        ((StandInServer) getServer()).registerCommand("nexo", (sender, args) -> {
            if (args.length == 0 || !args[0].equalsIgnoreCase("reload")) {
                sender.sendMessage("Usage: /nexo reload [all|items]");
                return false;
            }
            reload();
            sender.sendMessage("Nexo reloaded (" + items.size() + " items)");
            return true;
        });
        reload();
    }

    @Override
    public void onDisable() {
        instance = null;
    }

    /**
     * Re-reads every {@code items/**.yml}: each top-level key is an item id with a {@code material}.
     * Like Nexo, an id defined in two files stops the whole catalog from loading.
     */
    public void reload() {
        Path dir = getDataFolder().toPath().resolve("items");
        Map<String, ItemBuilder> loaded = new HashMap<>();
        Map<String, Path> origin = new HashMap<>();
        if (Files.isDirectory(dir)) {
            List<Path> files;
            try (Stream<Path> walk = Files.walk(dir)) {
                files = walk.filter(file -> file.toString().endsWith(".yml")).sorted().toList();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            for (Path file : files) {
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file.toFile());
                for (String id : yaml.getKeys(false)) {
                    Path first = origin.putIfAbsent(id, file);
                    if (first != null) {
                        getLogger().severe("Duplicate item id " + id + " in " + first + " and " + file
                                + "; item catalog not loaded");
                        items = Map.of();
                        return;
                    }
                    // Only the material is read, so items built here are plain stacks of that
                    // material; real Nexo item files also set names, lore and model data.
                    Material material = Material.matchMaterial(yaml.getString(id + ".material", ""));
                    if (material != null) {
                        loaded.put(id, new ItemBuilder(material));
                    }
                }
            }
        }
        items = Map.copyOf(loaded);
        getLogger().info("Loaded " + items.size() + " item(s)");
    }

    /** The loaded catalog (for {@link com.nexomc.nexo.api.NexoItems}). */
    public Map<String, ItemBuilder> items() {
        return items;
    }
}
