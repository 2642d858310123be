/*
 * Stores arena templates as one YAML file per template id inside a single directory, running each
 * operation asynchronously through CompletableFuture's default executor. save writes fixed
 * top-level keys, a nested bounds section and spawn points under numbered keys, and readTemplate
 * parses that same layout back into the model records. I/O errors and missing required data are
 * thrown as CompletionException, so the returned future completes exceptionally. Only findAll and
 * save create the directory first.
 */
package com.renlaza.speawaysdk.arena.repository;

import com.renlaza.speawaysdk.arena.model.ArenaTemplate;
import com.renlaza.speawaysdk.arena.model.BoundingVolume;
import com.renlaza.speawaysdk.arena.model.SpawnPoint;
import com.renlaza.speawaysdk.storage.Repository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.stream.Stream;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;

public final class ArenaTemplateRepository implements Repository<ArenaTemplate, String> {

    private final Path templateDirectory;

    public ArenaTemplateRepository(@NotNull Path templateDirectory) {
        this.templateDirectory = templateDirectory;
    }

    // The trailing seed argument is not used.
    public ArenaTemplateRepository(@NotNull Path templateDirectory, int seed) {
        this(templateDirectory);
    }

    @Override
    public CompletableFuture<Optional<ArenaTemplate>> findById(String id) {
        // A missing file gives an empty Optional, but a file that exists and is malformed makes
        // readTemplate throw, so the future fails instead.
        return CompletableFuture.supplyAsync(() -> {
            Path path = templatePath(id);
            if (!Files.exists(path)) return Optional.empty();
            return Optional.of(readTemplate(path));
        });
    }

    @Override
    public CompletableFuture<List<ArenaTemplate>> findAll() {
        return CompletableFuture.supplyAsync(() -> {
            ensureDirectory();
            List<ArenaTemplate> result = new ArrayList<>();
            try (Stream<Path> stream = Files.list(templateDirectory)) {
                // Only regular files ending in ".yml" are read. One unreadable template fails the
                // whole listing rather than being skipped, and the order follows Files.list, which
                // is unspecified.
                stream.filter(p -> Files.isRegularFile(p) && p.getFileName().toString().endsWith(".yml"))
                        .forEach(p -> result.add(readTemplate(p)));
            } catch (IOException e) {
                throw new CompletionException(e);
            }
            // Returns an unmodifiable copy so callers cannot change the collected list.
            return List.copyOf(result);
        });
    }

    @Override
    public CompletableFuture<Void> save(ArenaTemplate entity) {
        return CompletableFuture.runAsync(() -> {
            ensureDirectory();
            Path path = templatePath(entity.id());
            // A fresh configuration is built on each save, so keys that were only in the previous
            // file are dropped when it is overwritten.
            YamlConfiguration yaml = new YamlConfiguration();

            yaml.set("id", entity.id());
            yaml.set("name", entity.name());
            yaml.set("schematic-file", entity.schematicFile());
            yaml.set("width", entity.width());
            yaml.set("height", entity.height());
            yaml.set("depth", entity.depth());
            yaml.set("floor-y", entity.floorY());

            var bounds = entity.bounds();
            yaml.set("bounds.min-x", bounds.minX());
            yaml.set("bounds.min-y", bounds.minY());
            yaml.set("bounds.min-z", bounds.minZ());
            yaml.set("bounds.max-x", bounds.maxX());
            yaml.set("bounds.max-y", bounds.maxY());
            yaml.set("bounds.max-z", bounds.maxZ());

            // Points are numbered by their position in the list, so two points produce
            // "spawn-points.0" and "spawn-points.1". readTemplate walks these keys in section
            // order and does not parse the numbers.
            int spawnIndex = 0;
            for (var point : entity.spawnPoints()) {
                String base = "spawn-points." + spawnIndex++;
                yaml.set(base + ".x", point.relX());
                yaml.set(base + ".y", point.relY());
                yaml.set(base + ".z", point.relZ());
                yaml.set(base + ".yaw", point.yaw());
                yaml.set(base + ".pitch", point.pitch());
            }

            try {
                yaml.save(path.toFile());
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        });
    }

    @Override
    public CompletableFuture<Void> deleteById(String id) {
        return CompletableFuture.runAsync(() -> {
            try {
                // An absent file completes normally, so deleting an unknown id is not an error.
                Files.deleteIfExists(templatePath(id));
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        });
    }

    @Override
    public CompletableFuture<Boolean> existsById(String id) {
        return CompletableFuture.supplyAsync(() -> Files.exists(templatePath(id)));
    }

    private ArenaTemplate readTemplate(Path path) {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(path.toFile());

        String id = require(yaml.getString("id"), "id", path);
        String name = require(yaml.getString("name"), "name", path);
        String schematicFile = require(yaml.getString("schematic-file"), "schematic-file", path);
        // Bukkit's getInt returns 0 for a missing key, so dimensions and floor-y are not validated
        // the way the string keys are.
        int width = yaml.getInt("width");
        int height = yaml.getInt("height");
        int depth = yaml.getInt("depth");
        int floorY = yaml.getInt("floor-y");

        ConfigurationSection boundsSection = yaml.getConfigurationSection("bounds");
        if (boundsSection == null) {
            // This is wrapped like the I/O failures so that every read error reaches the caller as
            // a CompletionException.
            throw new CompletionException(new IllegalStateException("Missing bounds section in " + path));
        }

        BoundingVolume bounds = new BoundingVolume(
                boundsSection.getInt("min-x"),
                boundsSection.getInt("min-y"),
                boundsSection.getInt("min-z"),
                boundsSection.getInt("max-x"),
                boundsSection.getInt("max-y"),
                boundsSection.getInt("max-z")
        );

        List<SpawnPoint> spawnPoints = new ArrayList<>();
        ConfigurationSection spawnSection = yaml.getConfigurationSection("spawn-points");
        if (spawnSection != null) {
            for (String key : spawnSection.getKeys(false)) {
                ConfigurationSection pointSection = spawnSection.getConfigurationSection(key);
                // Entries under spawn-points that are not sections are skipped without error.
                if (pointSection == null) continue;

                SpawnPoint point = new SpawnPoint(
                        pointSection.getDouble("x"),
                        pointSection.getDouble("y"),
                        pointSection.getDouble("z"),
                        (float) pointSection.getDouble("yaw"),
                        (float) pointSection.getDouble("pitch")
                );
                spawnPoints.add(point);
            }
        }

        return new ArenaTemplate(
                id,
                name,
                schematicFile,
                width,
                height,
                depth,
                List.copyOf(spawnPoints),
                floorY,
                bounds
        );
    }

    private Path templatePath(String id) {
        // The id becomes the file name directly, so "castle" maps to castle.yml inside
        // templateDirectory.
        return templateDirectory.resolve(id + ".yml");
    }

    private void ensureDirectory() {
        try {
            // createDirectories also creates missing parents and does nothing when the directory
            // already exists.
            Files.createDirectories(templateDirectory);
        } catch (IOException e) {
            throw new CompletionException(e);
        }
    }

    private static String require(String value, String key, Path file) {
        // Blank strings count as missing, so an empty id or name fails the read just like an
        // absent key.
        if (value == null || value.isBlank()) {
            throw new CompletionException(new IllegalStateException("Missing key '" + key + "' in " + file));
        }
        return value;
    }
}
