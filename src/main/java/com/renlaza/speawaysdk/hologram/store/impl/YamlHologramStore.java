/*
 * Stores hologram definitions as one YAML file per hologram in a "holograms" folder under the
 * plugin folder, using Bukkit's YamlConfiguration. save flattens a HologramData into dotted keys
 * and writes several optional keys only when they differ from the defaults that readFromFile falls
 * back on, so a save followed by a load restores the same values. readFromFile rebuilds the
 * record, with readPage, readLine and checkedActions handling the nested sections, and loadAll
 * runs it over every .yml file in the folder. delete and exists look files up by id ignoring case,
 * while save names the file with the id exactly as given.
 */
package com.renlaza.speawaysdk.hologram.store.impl;

import com.renlaza.speawaysdk.hologram.action.ClickAction;
import com.renlaza.speawaysdk.hologram.api.HologramBillboard;
import com.renlaza.speawaysdk.hologram.api.HologramType;
import com.renlaza.speawaysdk.hologram.api.HologramVisibility;
import com.renlaza.speawaysdk.hologram.core.HologramTransform;
import com.renlaza.speawaysdk.hologram.store.HologramData;
import com.renlaza.speawaysdk.hologram.store.HologramStore;
import com.renlaza.speawaysdk.hologram.store.LineData;
import com.renlaza.speawaysdk.hologram.store.PageData;
import com.renlaza.speawaysdk.hologram.store.ZoneData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class YamlHologramStore implements HologramStore {

    /**
     * Fixed at construction; every operation reads and writes only inside this folder.
     */
    private final Path directory;

    /**
     * The folder is created up front, and any IOException becomes a RuntimeException, so a store
     * cannot be built without a usable folder.
     */
    public YamlHologramStore(@NotNull Path pluginFolder) {
        this.directory = pluginFolder.resolve("holograms");
        try {
            Files.createDirectories(directory);
        } catch (IOException e) {
            throw new RuntimeException("Failed to create hologram directory " + directory, e);
        }
    }

    @Override
    @NotNull
    public List<HologramData> loadAll() {
        // If the folder was removed after construction, loading yields an empty list instead of
        // failing in Files.list.
        if (!Files.isDirectory(directory)) return List.of();
        var result = new ArrayList<HologramData>();
        // try-with-resources closes the directory stream. Files.list gives no particular order, so
        // the order of the returned holograms is not guaranteed.
        try (var stream = Files.list(directory)) {
            // readFromFile always returns a present Optional. A file whose type or visibility name
            // matches no enum constant, or that holds a click action of an unknown type, is skipped
            // with a warning; the others still load.
            stream.filter(p -> p.toString().endsWith(".yml"))
                    .forEach(p -> {
                        try {
                            // Only IllegalArgumentException is caught per file; any other runtime
                            // exception from a file aborts the whole load.
                            read(p).ifPresent(result::add);
                        } catch (IllegalArgumentException e) {
                            Logger.getLogger(YamlHologramStore.class.getName())
                                    .warning("Skipped hologram file " + p + ": " + e.getMessage());
                        }
                    });
        } catch (IOException e) {
            throw new RuntimeException("Failed to list hologram files in " + directory, e);
        }
        return result;
    }

    @Override
    public void save(@NotNull HologramData data) {
        try {
            // Recreated here too in case the folder was deleted after the constructor ran.
            Files.createDirectories(directory);
            var filePath = directory.resolve(data.id() + ".yml");
            // A fresh configuration on each save means the file is fully rewritten, so keys not
            // set below vanish from it.
            var yaml = new YamlConfiguration();

            yaml.set("id", data.id());
            yaml.set("type", data.type().name());
            yaml.set("visibility", data.visibility().name());
            yaml.set("visibility-distance", data.visibilityDistance());
            // A null or blank permission is left out, and readFromFile then reads the missing key
            // as null.
            if (data.viewPermission() != null && !data.viewPermission().isBlank()) {
                yaml.set("view-permission", data.viewPermission());
            }
            yaml.set("update-interval-ms", data.updateIntervalMillis());
            yaml.set("page-transition-anim", data.pageTransitionAnim());
            if (data.pageTransitionDurationTicks() != 15) {
                yaml.set("page-transition-duration-ticks", data.pageTransitionDurationTicks());
            }
            // Zero or negative values are omitted and read back as 0, so a stored -5 would load as
            // 0.
            if (data.pageAutoCycleMs() > 0L) {
                yaml.set("page-auto-cycle-ms", data.pageAutoCycleMs());
            }
            if (data.pageCycleProgressBar()) {
                yaml.set("page-cycle-progress-bar", true);
            }
            if (data.pageCycleProgressBarLineIndex() != 3) {
                yaml.set("page-cycle-progress-bar-line-index", data.pageCycleProgressBarLineIndex());
            }
            if (data.pageTransitionGapTicks() != 5) {
                yaml.set("page-transition-gap-ticks", data.pageTransitionGapTicks());
            }
            if (data.pageTransitionStaggerTicks() != 1) {
                yaml.set("page-transition-stagger-ticks", data.pageTransitionStaggerTicks());
            }
            yaml.set("spawn-anim", data.spawnAnim());

            if (data.hoverScaleEnabled()) {
                yaml.set("hover-scale.enabled", true);
            }
            // readFromFile casts the default double 1.08 to float, which gives exactly 1.08f, so
            // an unchanged factor survives the round trip without being written.
            if (data.hoverScaleFactor() != 1.08f) {
                yaml.set("hover-scale.factor", data.hoverScaleFactor());
            }
            if (data.hoverGlowEnabled()) {
                yaml.set("hover-glow.enabled", true);
            }
            if (data.hoverGlowColor() != null && !data.hoverGlowColor().isBlank()) {
                yaml.set("hover-glow.color", data.hoverGlowColor());
            }
            // -1 is readFromFile's default for this key, so it is written only when a specific
            // line is targeted.
            if (data.hoverGlowTargetLine() != -1) {
                yaml.set("hover-glow.target-line", data.hoverGlowTargetLine());
            }

            // Each state entry becomes its own key under "default-state", and readFromFile reads
            // them back from that section's top-level keys.
            if (data.defaultState() != null && !data.defaultState().isEmpty()) {
                for (var entry : data.defaultState().entrySet()) {
                    yaml.set("default-state." + entry.getKey(), entry.getValue());
                }
            }

            var t = data.transform();
            yaml.set("transform.world", t.world());
            yaml.set("transform.x", t.x());
            yaml.set("transform.y", t.y());
            yaml.set("transform.z", t.z());
            yaml.set("transform.yaw", t.yaw());
            yaml.set("transform.pitch", t.pitch());
            yaml.set("transform.scale", t.scale());
            yaml.set("transform.billboard", t.billboard().name());

            // Pages, lines and zones use positional keys 0, 1, 2…; the page's own index is stored
            // separately in ".index" and is what readPage restores.
            int pi = 0;
            for (PageData page : data.pages()) {
                String ppath = "pages." + pi++;
                yaml.set(ppath + ".index", page.index());

                int li = 0;
                for (LineData line : page.lines()) {
                    String lpath = ppath + ".lines." + li++;
                    yaml.set(lpath + ".index", line.index());
                    yaml.set(lpath + ".content", line.content());
                    yaml.set(lpath + ".offset-x", line.offsetX());
                    yaml.set(lpath + ".offset-y", line.offsetY());
                    yaml.set(lpath + ".offset-z", line.offsetZ());
                    yaml.set(lpath + ".background-color", line.backgroundColor());
                    // A negative opacity marks it as unset and is omitted; readLine's default of
                    // -1 restores that state.
                    if (line.backgroundOpacity() >= 0) {
                        yaml.set(lpath + ".background-opacity", line.backgroundOpacity());
                    }
                    yaml.set(lpath + ".text-shadow", line.textShadow());
                    yaml.set(lpath + ".text-alignment", line.textAlignment());
                    yaml.set(lpath + ".shadow-strength", line.shadowStrength());
                    yaml.set(lpath + ".shadow-radius", line.shadowRadius());
                    yaml.set(lpath + ".brightness-block", line.brightnessBlock());
                    yaml.set(lpath + ".brightness-sky", line.brightnessSky());
                    yaml.set(lpath + ".animation-frames", line.animationFrames());
                    yaml.set(lpath + ".animation-loop", line.animationLoop());
                }

                if (page.actions() != null) {
                    for (var entry : page.actions().entrySet()) {
                        // Each action name maps to its list of serialized actions, stored as a
                        // YAML list that readPage validates with checkedActions when loading.
                        yaml.set(ppath + ".actions." + entry.getKey(), entry.getValue());
                    }
                }
                if (page.zones() != null) {
                    int zi = 0;
                    for (ZoneData zone : page.zones()) {
                        String zpath = ppath + ".zones." + zi++;
                        yaml.set(zpath + ".id", zone.id());
                        yaml.set(zpath + ".line-from", zone.lineFrom());
                        yaml.set(zpath + ".line-to", zone.lineTo());
                        // A null override is left out; readPage uses the key's presence to tell
                        // null apart from a real value.
                        if (zone.widthOverride() != null) {
                            yaml.set(zpath + ".width-override", zone.widthOverride());
                        }
                    }
                }
                if (page.zoneActions() != null) {
                    for (var zaEntry : page.zoneActions().entrySet()) {
                        for (var innerEntry : zaEntry.getValue().entrySet()) {
                            // Zone actions nest two levels deep: zone id, then event name, then
                            // the action list.
                            yaml.set(ppath + ".zone-actions." + zaEntry.getKey() + "." + innerEntry.getKey(), innerEntry.getValue());
                        }
                    }
                }
            }

            yaml.save(filePath.toFile());
        } catch (IOException e) {
            throw new RuntimeException("Failed to save hologram " + data.id(), e);
        }
    }

    @Override
    public void delete(@NotNull String id) {
        try {
            var path = resolveFile(id);
            // resolveFile returns null for a blank id or when no file matches, so deleting an
            // unknown id does nothing.
            if (path != null) Files.deleteIfExists(path);
        } catch (IOException e) {
            throw new RuntimeException("Failed to delete hologram " + id, e);
        }
    }

    @Override
    public boolean exists(@NotNull String id) {
        // Blank ids never match any file.
        if (id.isBlank()) return false;
        String lower = id.toLowerCase(Locale.ROOT);
        try (var stream = Files.list(directory)) {
            return stream.anyMatch(p -> {
                String fn = p.getFileName().toString();
                if (!fn.endsWith(".yml")) return false;
                // Removes the four characters of ".yml" before comparing. For example, "Spawn.yml"
                // gives "Spawn", lower-cased to "spawn", which matches the id "SPAWN".
                String ymlId = fn.substring(0, fn.length() - 4);
                return ymlId.toLowerCase(Locale.ROOT).equals(lower);
            });
        } catch (IOException e) {
            // If the folder cannot be listed, falls back to an exact-case check of the file name.
            return Files.exists(directory.resolve(id + ".yml"));
        }
    }

    /**
     * Returns the first listed file whose name matches the id ignoring case. If two file names
     * differ only in case, which one is returned depends on listing order.
     */
    @Nullable
    private Path resolveFile(@NotNull String id) {
        if (id.isBlank()) return null;
        String lower = id.toLowerCase(Locale.ROOT);
        try (var stream = Files.list(directory)) {
            return stream.filter(p -> p.toString().endsWith(".yml"))
                    .filter(p -> {
                        String fn = p.getFileName().toString();
                        String ymlId = fn.substring(0, fn.length() - 4);
                        return ymlId.toLowerCase(Locale.ROOT).equals(lower);
                    })
                    .findFirst()
                    .orElse(null);
        } catch (IOException e) {
            // Same exact-case fallback as exists uses when listing fails.
            Path p = directory.resolve(id + ".yml");
            return Files.exists(p) ? p : null;
        }
    }

    private Optional<HologramData> read(@NotNull Path file) {
        return readFromFile(file);
    }

    /**
     * Static, so it can parse any hologram file without a store instance. Every key has a
     * fallback, so it builds a record even from a sparse file.
     */
    public static Optional<HologramData> readFromFile(@NotNull Path file) {
        var yaml = YamlConfiguration.loadConfiguration(file.toFile());

        String id = yaml.getString("id");
        // With no usable "id" key, the file name is used instead, so "lobby.yml" gives the id
        // "lobby".
        if (id == null || id.isBlank()) {
            id = file.getFileName().toString().replace(".yml", "");
        }
        // Upper-casing lets lower-case names such as "text" match the enum constants.
        var type = HologramType.valueOf(yaml.getString("type", HologramType.TEXT.name()).toUpperCase());

        var visibility = HologramVisibility.valueOf(
                yaml.getString("visibility", HologramVisibility.ALL.name()).toUpperCase()
        );
        // The defaults here mirror the keys that save omits when they hold their default value.
        double visDist = yaml.getDouble("visibility-distance", 48.0);
        String viewPerm = yaml.getString("view-permission");

        long updateInterval = yaml.getLong("update-interval-ms", 0L);
        String pageTransitionAnim = yaml.getString("page-transition-anim", "SLIDE");
        int pageTransitionDurationTicks = yaml.getInt("page-transition-duration-ticks", 15);
        long pageAutoCycleMs = yaml.getLong("page-auto-cycle-ms", 0L);
        boolean pageCycleProgressBar = yaml.getBoolean("page-cycle-progress-bar", false);
        int pageCycleProgressBarLineIndex = yaml.getInt("page-cycle-progress-bar-line-index", 3);
        int pageTransitionGapTicks = yaml.getInt("page-transition-gap-ticks", 5);
        int pageTransitionStaggerTicks = yaml.getInt("page-transition-stagger-ticks", 1);
        String spawnAnim = yaml.getString("spawn-anim", "NONE");

        boolean hoverScaleEnabled = yaml.getBoolean("hover-scale.enabled", false);
        float hoverScaleFactor = (float) yaml.getDouble("hover-scale.factor", 1.08);
        boolean hoverGlowEnabled = yaml.getBoolean("hover-glow.enabled", false);
        String hoverGlowColor = yaml.getString("hover-glow.color");
        int hoverGlowTargetLine = yaml.getInt("hover-glow.target-line", -1);

        // Missing coordinates, yaw and pitch come back as 0.0 through getDouble's default. Scale
        // falls back to 1.0 and the world to "world".
        var transform = new HologramTransform(
                yaml.getDouble("transform.x"),
                yaml.getDouble("transform.y"),
                yaml.getDouble("transform.z"),
                yaml.getString("transform.world", "world"),
                (float) yaml.getDouble("transform.yaw"),
                (float) yaml.getDouble("transform.pitch"),
                (float) yaml.getDouble("transform.scale", 1.0),
                HologramBillboard.fromString(yaml.getString("transform.billboard", "CENTER"))
        );

        var pages = new ArrayList<PageData>();
        var pagesSection = yaml.getConfigurationSection("pages");
        if (pagesSection != null) {
            for (String pkey : pagesSection.getKeys(false)) {
                var psec = pagesSection.getConfigurationSection(pkey);
                // Entries under "pages" that are not sections are skipped instead of failing.
                if (psec == null) continue;
                pages.add(readPage(psec));
            }
        }

        // Guarantees at least one page, so a file without pages loads as a single empty page with
        // index 0.
        if (pages.isEmpty()) {
            pages.add(new PageData(0, List.of(), Map.of()));
        }

        var defaultState = new LinkedHashMap<String, String>();
        var dsSec = yaml.getConfigurationSection("default-state");
        if (dsSec != null) {
            for (var key : dsSec.getKeys(false)) {
                var val = dsSec.getString(key);
                // Entries for which getString returns null are dropped.
                if (val != null) defaultState.put(key, val);
            }
        }

        return Optional.of(new HologramData(
                id, type, transform, pages, visibility, visDist, updateInterval, pageTransitionAnim,
                pageTransitionDurationTicks, pageAutoCycleMs, pageCycleProgressBar, pageCycleProgressBarLineIndex,
                pageTransitionGapTicks, pageTransitionStaggerTicks, spawnAnim, viewPerm, defaultState,
                hoverScaleEnabled, hoverScaleFactor,
                hoverGlowEnabled, hoverGlowColor, hoverGlowTargetLine));
    }

    private static PageData readPage(@NotNull ConfigurationSection sec) {
        // The page's index comes from the stored field, not from the positional key it sits under.
        int index = sec.getInt("index", 0);

        var lines = new ArrayList<LineData>();
        var linesSec = sec.getConfigurationSection("lines");
        if (linesSec != null) {
            for (String lkey : linesSec.getKeys(false)) {
                var lsec = linesSec.getConfigurationSection(lkey);
                if (lsec == null) continue;
                lines.add(readLine(lsec));
            }
        }

        var actions = new LinkedHashMap<String, List<String>>();
        var actionsSec = sec.getConfigurationSection("actions");
        if (actionsSec != null) {
            for (String akey : actionsSec.getKeys(false)) {
                // Every action list is validated before it is kept, so one bad action throws out
                // of readFromFile and loadAll skips the entire file.
                actions.put(akey, checkedActions(actionsSec.getStringList(akey)));
            }
        }

        var zones = new ArrayList<ZoneData>();
        var zonesSec = sec.getConfigurationSection("zones");
        if (zonesSec != null) {
            for (String zkey : zonesSec.getKeys(false)) {
                var zsec = zonesSec.getConfigurationSection(zkey);
                if (zsec == null) continue;
                String zid = zsec.getString("id");
                // Zones without an id are dropped silently.
                if (zid == null || zid.isBlank()) continue;
                Float widthOverride = null;
                // The presence check keeps an absent override as null instead of letting getDouble
                // turn it into 0.
                if (zsec.contains("width-override")) {
                    widthOverride = (float) zsec.getDouble("width-override");
                }
                // Missing line bounds default to 1.
                zones.add(new ZoneData(
                        zid,
                        zsec.getInt("line-from", 1),
                        zsec.getInt("line-to", 1),
                        widthOverride));
            }
        }

        var zoneActions = new LinkedHashMap<String, Map<String, List<String>>>();
        var zoneActionsSec = sec.getConfigurationSection("zone-actions");
        if (zoneActionsSec != null) {
            for (String zaId : zoneActionsSec.getKeys(false)) {
                var zaSec = zoneActionsSec.getConfigurationSection(zaId);
                // Entries under "zone-actions" that are not sections are skipped.
                if (zaSec == null) continue;
                var inner = new LinkedHashMap<String, List<String>>();
                for (String evt : zaSec.getKeys(false)) {
                    inner.put(evt, checkedActions(zaSec.getStringList(evt)));
                }
                zoneActions.put(zaId, inner);
            }
        }

        return new PageData(index, lines, actions, zoneActions, zones);
    }

    /** Throws, naming the action, for an action of an unknown type, so loadAll skips the file. */
    private static List<String> checkedActions(@NotNull List<String> actions) {
        for (String action : actions) {
            try {
                // The deserialized action is discarded; the call serves only to check that the
                // string parses.
                ClickAction.deserialize(action);
            } catch (IllegalArgumentException e) {
                // The new exception's message is the original message, then a space, then the
                // action text. The original exception is not attached as the cause.
                throw new IllegalArgumentException(e.getMessage() + " " + action);
            }
        }
        return actions;
    }

    private static LineData readLine(@NotNull ConfigurationSection sec) {
        // The -1 defaults for opacity and brightness match the "unset" value that save leaves out.
        // A missing boolean reads as false, and missing animation frames read as an empty list.
        return new LineData(
                sec.getInt("index", 0),
                sec.getString("content", ""),
                sec.getDouble("offset-x"),
                sec.getDouble("offset-y"),
                sec.getDouble("offset-z"),
                sec.getString("background-color"),
                sec.getInt("background-opacity", -1),
                sec.getBoolean("text-shadow"),
                sec.getString("text-alignment"),
                (float) sec.getDouble("shadow-strength"),
                (float) sec.getDouble("shadow-radius"),
                sec.getInt("brightness-block", -1),
                sec.getInt("brightness-sky", -1),
                sec.getStringList("animation-frames"),
                sec.getBoolean("animation-loop")
        );
    }
}
