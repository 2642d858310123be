package com.renlaza.speawaysdk.assets;

import com.renlaza.speawaysdk.nexo.NexoWorkspace;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Publishes the built zip to Nexo's {@code external_packs} directory and schedules reloads.
 */
final class NexoPackPublisher {

    private NexoPackPublisher() {
    }

    /**
     * texturesPresent is true only when the published zip passed validation, or when Nexo is
     * absent and there is nothing to validate.
     */
    record PublishResult(boolean nexoPresent, boolean texturesPresent) {

        /** @return true when optional Nexo glyph/JSON layers should be exported. */
        boolean shouldExportNexoGlyphs() {
            // Without Nexo the glyph layers are always exported; with Nexo, only when texture
            // validation passed.
            return !nexoPresent || texturesPresent;
        }
    }

    private static final String LEGACY_PACK_ZIP = "renlaza-pack.zip";

    private static final String LEGACY_HASH_SUFFIX = ".renlaza-pack-hash";

    /**
     * Publishes the pack zip to Nexo using the standard required texture paths.
     *
     * @param plugin         Renlaza plugin
     * @param packZip        built zip
     * @param manifest      asset manifest for required texture paths
     * @return Nexo presence and texture upload status
     */
    static PublishResult publish(Plugin plugin, Path packZip, AssetManifest manifest) {
        String pluginKey = plugin.getName().toLowerCase(Locale.ROOT);
        List<String> required = requiredPackZipEntryPaths(pluginKey, manifest);
        boolean scheduleReload = shouldReloadAfterPublish(plugin);
        return publish(plugin, packZip, required, scheduleReload);
    }

    /**
     * Publishes the pack zip to Nexo using the standard required texture paths.
     *
     * @param scheduleReload when true, schedule a single {@code nexo reload all}
     */
    static PublishResult publish(Plugin plugin, Path packZip, AssetManifest manifest, boolean scheduleReload) {
        String pluginKey = plugin.getName().toLowerCase(Locale.ROOT);
        List<String> required = requiredPackZipEntryPaths(pluginKey, manifest);
        return publish(plugin, packZip, required, scheduleReload);
    }

    /**
     * Publishes the built zip to Nexo {@code external_packs}, validates required entries,
     * and schedules one debounced {@code nexo reload all} when validation passed.
     *
     * @param plugin         Renlaza plugin
     * @param packZip        built zip
     * @param requiredZipEntries paths that must exist inside the ZIP
     * @param scheduleReload when true, schedule a single {@code nexo reload all}
     * @return whether Nexo was present and texture upload succeeded
     */
    static PublishResult publish(
        Plugin plugin,
        Path packZip,
        List<String> requiredZipEntries,
        boolean scheduleReload
    ) {
        return publish(plugin, packZip, requiredZipEntries, scheduleReload, false);
    }

    /**
     * @param verbose when true, log success/state messages that are otherwise hidden
     */
    static PublishResult publish(
        Plugin plugin,
        Path packZip,
        List<String> requiredZipEntries,
        boolean scheduleReload,
        boolean verbose
    ) {
        // No built zip: report whether Nexo is loaded, but never claim textures are present.
        if (packZip == null || !Files.isRegularFile(packZip)) {
            return new PublishResult(
                Bukkit.getPluginManager().getPlugin("Nexo") != null,
                false
            );
        }
        if (Bukkit.getPluginManager().getPlugin("Nexo") == null) {
            // Returns (false, true), so shouldExportNexoGlyphs stays true when Nexo is not
            // installed.
            return new PublishResult(false, true);
        }
        Path pluginsDir = plugin.getServer().getPluginsFolder().toPath();
        // Nexo is loaded but has no data folder; nothing is written and textures count as absent.
        if (!Files.isDirectory(NexoWorkspace.nexoRoot(pluginsDir))) {
            plugin.getLogger().warning("[Assets] Nexo data folder not found; skipping Nexo external pack publish");
            return new PublishResult(true, false);
        }

        String pluginKey = plugin.getName().toLowerCase(Locale.ROOT);
        String pluginName = plugin.getName();
        Logger log = plugin.getLogger();
        try {
            // Runs before the copy. When the plugin name is already lowercase, pluginKey.zip is
            // the destination itself, so the old copy is deleted and then written fresh.
            purgeLegacyArtifacts(plugin, pluginsDir, pluginKey);
            Path externalPacks = NexoWorkspace.externalPacks(pluginsDir);
            Files.createDirectories(externalPacks);
            Path destination = externalPacks.resolve(pluginName + ".zip");
            Files.copy(packZip, destination, StandardCopyOption.REPLACE_EXISTING);
            AssetLog.info(log, verbose, "[Assets] Published Nexo external pack: " + destination);

            // Checks the copy in external_packs, not the source zip, so a bad copy is caught too.
            boolean textureOk = zipContainsEntries(destination, requiredZipEntries);
            // An empty list passes trivially, so at least pack.mcmeta and one assets/ entry are
            // required instead.
            if (textureOk && requiredZipEntries.isEmpty()) {
                textureOk = zipPackOnlySanity(destination, log);
            }
            if (textureOk) {
                AssetLog.info(log, verbose, "[Assets] Nexo external pack validation passed (" + requiredZipEntries.size() + " entries)");
            } else {
                // Re-reads the whole zip once per required entry in order to log every missing
                // path.
                for (String required : requiredZipEntries) {
                    if (!zipContainsEntry(destination, required)) {
                        log.severe("[Assets] Missing in Nexo external pack ZIP: " + required);
                    }
                }
            }
            log.fine("[Assets] Nexo external pack has default.json: "
                + zipContainsEntry(destination, "assets/minecraft/font/default.json")
                + " (scheduleReload=" + scheduleReload + ")");
            // A reload is scheduled only for a zip that passed validation.
            if (textureOk && scheduleReload) {
                scheduleNexoPackReload(plugin);
            }
            return new PublishResult(true, textureOk);
        } catch (IOException ex) {
            log.log(Level.WARNING, "[Assets] Failed to publish pack to Nexo external_packs", ex);
            return new PublishResult(true, false);
        }
    }

    /**
     * @param pluginKey lowercase plugin key
     * @param manifest  asset manifest
     * @return paths relative to {@code assets/} that must appear in the pack zip when textures are expected
     */
    static List<String> requiredMinecraftTexturePaths(String pluginKey, AssetManifest manifest) {
        List<String> paths = new ArrayList<>();
        if (manifest.getBackground() != null) {
            // Paths are relative to assets/. Example: key demo and screen menu give
            // minecraft/textures/demo/menu.png. Item textures are not in this list.
            paths.add("minecraft/textures/" + pluginKey + "/background.png");
        }
        for (AssetManifest.ScreenAsset screen : manifest.getScreens()) {
            paths.add("minecraft/textures/" + pluginKey + "/" + screen.id() + ".png");
        }
        return List.copyOf(paths);
    }

    /**
     * @param pluginKey lowercase plugin key
     * @param manifest  asset manifest
     * @return ZIP paths under {@code assets/} that must exist for this plugin's textures
     */
    static List<String> requiredPackZipEntryPaths(String pluginKey, AssetManifest manifest) {
        List<String> entries = new ArrayList<>();
        for (String path : requiredMinecraftTexturePaths(pluginKey, manifest)) {
            entries.add("assets/" + path);
        }
        return List.copyOf(entries);
    }

    /**
     * @param zip           built or published pack zip
     * @param entryPaths    full entry paths inside the zip
     * @return true when all paths exist
     * @throws IOException on read failure
     */
    static boolean zipContainsEntries(Path zip, List<String> entryPaths) throws IOException {
        // No required entries counts as success without opening the zip.
        if (entryPaths.isEmpty()) {
            return true;
        }
        Set<String> names = zipEntryNames(zip);
        for (String path : entryPaths) {
            if (!names.contains(path)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param zip       built or published pack zip
     * @param entryPath full entry path inside the zip
     * @return true when the zip contains that entry
     * @throws IOException on read failure
     */
    static boolean zipContainsEntry(Path zip, String entryPath) throws IOException {
        return zipEntryNames(zip).contains(entryPath);
    }

    private static boolean zipPackOnlySanity(Path zip, Logger log) throws IOException {
        Set<String> names = zipEntryNames(zip);
        boolean hasPackMeta = names.contains("pack.mcmeta");
        boolean hasAssets = names.stream().anyMatch(name -> name.startsWith("assets/"));
        if (!hasPackMeta) {
            log.severe("[Assets] Nexo external pack ZIP missing pack.mcmeta");
        }
        if (!hasAssets) {
            log.severe("[Assets] Nexo external pack ZIP missing assets/ entries");
        }
        return hasPackMeta && hasAssets;
    }

    private static Set<String> zipEntryNames(Path zip) throws IOException {
        // Directory entries are skipped and names are kept exactly as stored, so lookups are
        // exact, case-sensitive string matches.
        Set<String> names = new HashSet<>();
        try (InputStream in = Files.newInputStream(zip);
             ZipInputStream zipIn = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    names.add(entry.getName());
                }
                zipIn.closeEntry();
            }
        }
        return names;
    }

    private static void purgeLegacyArtifacts(Plugin plugin, Path pluginsDir, String pluginKey) throws IOException {
        Path externalPacks = NexoWorkspace.externalPacks(pluginsDir);
        // Artifacts left by earlier publish layouts.
        Files.deleteIfExists(externalPacks.resolve(pluginKey + ".zip"));
        deleteRecursively(externalPacks.resolve(pluginKey));
        Files.deleteIfExists(externalPacks.resolve(pluginKey + "." + LEGACY_HASH_SUFFIX));
        Files.deleteIfExists(externalPacks.resolve(pluginKey + LEGACY_HASH_SUFFIX));

        deleteRecursively(NexoWorkspace.packAssets(pluginsDir).resolve("minecraft").resolve("textures").resolve(pluginKey));
        deleteRecursively(NexoWorkspace.packAssets(pluginsDir).resolve("renlaza").resolve("textures").resolve(pluginKey));
        Path dataFolder = plugin.getDataFolder().toPath();
        Path packsDir = dataFolder.resolve("packs");
        deleteRecursively(packsDir.resolve(".nexo-staging"));
        Files.deleteIfExists(packsDir.resolve(LEGACY_PACK_ZIP));
        Files.deleteIfExists(packsDir.resolve(pluginKey + LEGACY_HASH_SUFFIX));
    }

    /**
     * Reload is opt-in: the config flag defaults to false, and a plugin that is not a JavaPlugin
     * never reloads.
     */
    static boolean shouldReloadAfterPublish(Plugin plugin) {
        if (plugin instanceof JavaPlugin javaPlugin) {
            return javaPlugin.getConfig().getBoolean("nexo.reload-after-publish", false);
        }
        return false;
    }

    private static final Object RELOAD_LOCK = new Object();

    private static BukkitTask pendingReload;

    /**
     * Debounced: each call cancels the pending reload and starts a new 20-tick delay, so several
     * publishes in a row trigger a single nexo reload all.
     */
    static void scheduleNexoPackReload(Plugin plugin) {
        if (Bukkit.getPluginManager().getPlugin("Nexo") == null) {
            return;
        }
        Plugin nexo = Bukkit.getPluginManager().getPlugin("Nexo");
        synchronized (RELOAD_LOCK) {
            if (pendingReload != null) {
                pendingReload.cancel();
            }
            plugin.getLogger().info("[Assets] Scheduling nexo reload all in 20 ticks.");
            // The task is scheduled under Nexo's plugin, not the caller's. It clears pendingReload
            // under the lock before dispatching, so a publish during the reload schedules a fresh
            // one instead of cancelling a finished task.
            pendingReload = Bukkit.getScheduler().runTaskLater(nexo, () -> {
                synchronized (RELOAD_LOCK) {
                    pendingReload = null;
                }
                // runTaskLater runs this on the main server thread, where console commands have to
                // be dispatched.
                boolean ok = Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "nexo reload all");
                plugin.getLogger().info("[Assets] Nexo reload " + (ok ? "dispatched" : "failed") + ".");
            }, 20L);
        }
    }

    private static void deleteRecursively(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when it is deleted.
            walk.sorted(Comparator.reverseOrder()).forEach(path -> {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException ex) {
                    // Wrapped to get out of the lambda and unwrapped below, so callers see the
                    // original IOException.
                    throw new UncheckedIOException(ex);
                }
            });
        } catch (UncheckedIOException ex) {
            throw ex.getCause();
        }
    }
}
