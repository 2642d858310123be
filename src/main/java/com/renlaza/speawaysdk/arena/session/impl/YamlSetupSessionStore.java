/*
 * Persists arena setup snapshots as one YAML file per admin UUID inside a single directory, and
 * reads or removes them again. Each public method does its file work asynchronously and returns a
 * CompletableFuture. save writes the keys that load reads back. Values that are absent fall back
 * to defaults on load. I/O failures surface as an exceptionally completed future rather than a
 * thrown exception.
 */
package com.renlaza.speawaysdk.arena.session.impl;

import com.renlaza.speawaysdk.arena.model.BoundingVolume;
import com.renlaza.speawaysdk.arena.model.SpawnPoint;
import com.renlaza.speawaysdk.arena.session.ArenaSetupSnapshot;
import com.renlaza.speawaysdk.arena.session.ArenaSetupState;
import com.renlaza.speawaysdk.arena.session.SetupSessionStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;

public final class YamlSetupSessionStore implements SetupSessionStore {

    /**
     * Root for all session files; each file is named by the admin UUID plus ".yml", so one admin
     * holds at most one saved snapshot.
     */
    private final Path sessionDirectory;

    public YamlSetupSessionStore(@NotNull Path sessionDirectory) {
        this.sessionDirectory = sessionDirectory;
    }

    @Override
    public @NotNull CompletableFuture<Void> save(@NotNull ArenaSetupSnapshot snapshot) {
        // With no executor given, runAsync runs the body on the common ForkJoin pool, so callers
        // must not assume it runs on the server thread.
        return CompletableFuture.runAsync(() -> {
            try {
                // Created on every save so the first save succeeds even if the directory was never
                // made; the call does nothing when it already exists.
                Files.createDirectories(sessionDirectory);
                Path file = sessionDirectory.resolve(snapshot.adminUuid() + ".yml");

                YamlConfiguration cfg = new YamlConfiguration();
                cfg.set("admin-uuid", snapshot.adminUuid().toString());
                cfg.set("staging-slot", snapshot.stagingSlot());
                cfg.set("state", snapshot.state().name());
                cfg.set("selected-schematic", snapshot.selectedSchematic());
                cfg.set("template-name", snapshot.templateName());
                cfg.set("last-updated-at", snapshot.lastUpdatedAt().toString());

                BoundingVolume bounds = snapshot.stagingBounds();
                // Bounds are written only when present; load turns a missing staging-bounds
                // section back into null.
                if (bounds != null) {
                    cfg.set("staging-bounds.min-x", bounds.minX());
                    cfg.set("staging-bounds.min-y", bounds.minY());
                    cfg.set("staging-bounds.min-z", bounds.minZ());
                    cfg.set("staging-bounds.max-x", bounds.maxX());
                    cfg.set("staging-bounds.max-y", bounds.maxY());
                    cfg.set("staging-bounds.max-z", bounds.maxZ());
                }

                // Spawn points are keyed by their list position, e.g. two points give
                // spawn-points.0.x through spawn-points.1.pitch.
                int idx = 0;
                for (SpawnPoint sp : snapshot.spawnPoints()) {
                    String key = "spawn-points." + idx;
                    cfg.set(key + ".x", sp.relX());
                    cfg.set(key + ".y", sp.relY());
                    cfg.set(key + ".z", sp.relZ());
                    cfg.set(key + ".yaw", sp.yaw());
                    cfg.set(key + ".pitch", sp.pitch());
                    idx++;
                }

                cfg.save(file.toFile());
            } catch (IOException e) {
                // The wrapped exception makes the returned future complete exceptionally instead
                // of failing silently.
                throw new RuntimeException("Failed to save setup snapshot for "
                    + snapshot.adminUuid(), e);
            }
        });
    }

    @Override
    public @NotNull CompletableFuture<Optional<ArenaSetupSnapshot>> load(@NotNull UUID adminUuid) {
        return CompletableFuture.supplyAsync(() -> {
            Path file = sessionDirectory.resolve(adminUuid + ".yml");
            // A missing file means no saved session, which yields an empty Optional rather than an
            // error.
            if (!Files.exists(file)) {
                return Optional.empty();
            }

            YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file.toFile());
            // -1 is returned when the key is absent.
            int stagingSlot = cfg.getInt("staging-slot", -1);
            // valueOf throws on a name that matches no constant, which completes the future
            // exceptionally.
            ArenaSetupState state = ArenaSetupState.valueOf(cfg.getString("state",
                ArenaSetupState.IDLE.name()));
            String schematic = cfg.getString("selected-schematic");
            String templateName = cfg.getString("template-name");
            // A missing timestamp becomes the load time. A malformed one makes Instant.parse
            // throw.
            Instant lastUpdatedAt = Instant.parse(cfg.getString("last-updated-at",
                Instant.now().toString()));

            BoundingVolume bounds = null;
            // Each coordinate defaults to 0 if its own key is missing while the section exists.
            ConfigurationSection boundsSection = cfg.getConfigurationSection("staging-bounds");
            if (boundsSection != null) {
                bounds = new BoundingVolume(
                    boundsSection.getInt("min-x"),
                    boundsSection.getInt("min-y"),
                    boundsSection.getInt("min-z"),
                    boundsSection.getInt("max-x"),
                    boundsSection.getInt("max-y"),
                    boundsSection.getInt("max-z")
                );
            }

            List<SpawnPoint> spawnPoints = new ArrayList<>();
            ConfigurationSection spSection = cfg.getConfigurationSection("spawn-points");
            if (spSection != null) {
                // Points are rebuilt in the order the section returns its keys; the numeric key
                // values themselves are not parsed.
                for (String key : spSection.getKeys(false)) {
                    ConfigurationSection s = spSection.getConfigurationSection(key);
                    // Entries that are plain values rather than sections are skipped.
                    if (s == null) continue;
                    spawnPoints.add(new SpawnPoint(
                        s.getDouble("x"),
                        s.getDouble("y"),
                        s.getDouble("z"),
                        (float) s.getDouble("yaw"),
                        (float) s.getDouble("pitch")
                    ));
                }
            }

            // List.copyOf gives the snapshot an unmodifiable spawn list.
            return Optional.of(new ArenaSetupSnapshot(
                adminUuid, stagingSlot, state, schematic, templateName,
                bounds, List.copyOf(spawnPoints), lastUpdatedAt));
        });
    }

    @Override
    public @NotNull CompletableFuture<Void> delete(@NotNull UUID adminUuid) {
        return CompletableFuture.runAsync(() -> {
            try {
                // Deleting a session that was never saved is not an error.
                Files.deleteIfExists(
                    sessionDirectory.resolve(adminUuid + ".yml"));
            } catch (IOException e) {
                throw new RuntimeException("Failed to delete setup snapshot for " + adminUuid, e);
            }
        });
    }
}
