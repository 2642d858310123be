/*
 * Runs a plugin's asset pipeline in a fixed order: an optional caller hook, preparing the assets
 * folder, loading and validating assets.yml, resolving an AssetPipelinePlan, building the
 * resource-pack zip, publishing it to Nexo, then exporting glyphs and items. The shorter run
 * overloads fill in null or false for the later arguments. Failures in the hook, folder or
 * manifest steps are rethrown as IllegalStateException and stop the run. During the pack build, an
 * IllegalStateException is rethrown, but other exceptions are only logged and the run goes on
 * without a pack. Export failures are only logged. The manifest is returned in every case that
 * does not throw.
 */
package com.renlaza.speawaysdk.assets;

import com.renlaza.speawaysdk.resourcepack.impl.DefaultResourcePackBuilder;
import com.renlaza.speawaysdk.resourcepack.impl.PluginResourcePackLoader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Entry point for a plugin's asset pipeline.
 */
public final class AssetBootstrap {

    private AssetBootstrap() {
    }

    /**
     * Caller hook that runs before the assets folder is prepared; if it throws an IOException, run
     * logs it and throws IllegalStateException.
     */
    @FunctionalInterface
    public interface BeforePrepare {
        void run(Plugin plugin) throws IOException;
    }

    public static AssetManifest run(JavaPlugin plugin) {
        return run(plugin, null, false);
    }

    public static AssetManifest run(JavaPlugin plugin, BeforePrepare beforePrepare) {
        return run(plugin, beforePrepare, false);
    }

    public static AssetManifest run(JavaPlugin plugin, BeforePrepare beforePrepare, boolean packOnly) {
        return run(plugin, beforePrepare, packOnly, false);
    }

    /**
     * Full asset pipeline: prepare folder, validate, build pack, publish Nexo, export conventions.
     *
     * @param assetDebug verbose logging
     */
    public static AssetManifest run(JavaPlugin plugin, BeforePrepare beforePrepare, boolean packOnly, boolean assetDebug) {
        return run(plugin, beforePrepare, packOnly, assetDebug, null);
    }

    /**
     * Full asset pipeline with an optional runtime resource-pack folder.
     */
    public static AssetManifest run(
            JavaPlugin plugin,
            BeforePrepare beforePrepare,
            boolean packOnly,
            boolean assetDebug,
            Path runtimeResourcePackRoot
    ) {
        Objects.requireNonNull(plugin, "plugin");
        Logger logger = plugin.getLogger();
        // The lowercased name forms the pack paths, while the zip name keeps the original case; a
        // plugin named "Arena" gets id "arena" and file "Arena.zip".
        String pluginId = plugin.getName().toLowerCase(Locale.ROOT);
        String packFileName = plugin.getName() + ".zip";
        try {
            if (beforePrepare != null) {
                beforePrepare.run(plugin);
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "[Assets] Plugin-specific asset preparation failed", e);
            throw new IllegalStateException("Plugin-specific asset preparation failed", e);
        }
        try {
            // Must come before loading the manifest, because preparing the folder copies the
            // bundled assets.yml when none exists on disk.
            AssetFolder.prepare(plugin);
        } catch (IOException e) {
            logger.log(Level.WARNING, "[Assets] Failed to prepare assets directory", e);
            throw new IllegalStateException("Failed to prepare assets directory", e);
        }

        AssetManifest manifest;
        try {
            manifest = AssetManifest.loadOrGenerate(plugin);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IOException e) {
            logger.log(Level.WARNING, "[Assets] Failed to load assets.yml", e);
            throw new IllegalStateException("Failed to load assets.yml", e);
        }
        manifest.validate();

        var plan = AssetPipelinePlan.resolve(plugin, manifest, AssetFolder.assetsDir(plugin));

        DefaultResourcePackBuilder packBuilder = new DefaultResourcePackBuilder();
        // This starting result remains if the build throws before the publish step is reached; the
        // glyph and export checks below then read it.
        NexoPackPublisher.PublishResult publishResult = new NexoPackPublisher.PublishResult(false, true);
        boolean packBuilt = false;
        Path builtPack = null;
        try {
            // Files from the jar's resource-pack folder pass through jarResourcePackFilter, so jar
            // copies of files that PackInjector supplies are left out of the pack.
            PluginResourcePackLoader.addResourceDirectory(
                    plugin, "resource-pack", packBuilder, jarResourcePackFilter(plan, pluginId));
            if (runtimeResourcePackRoot != null && Files.isDirectory(runtimeResourcePackRoot)) {
                // The runtime folder is added only if it exists as a directory, after the jar
                // files; the returned file count is only used for the log line.
                int runtimeFiles = addDirectory(packBuilder, runtimeResourcePackRoot);
                AssetLog.info(logger, assetDebug, "[Assets] Merged " + runtimeFiles
                        + " runtime pack file(s) from " + runtimeResourcePackRoot);
            }

            if (plan.runPackInjector()) {
                PackInjector.inject(plugin, manifest, packBuilder, plan, assetDebug);
            } else {
                logger.fine("[Assets] Skipping PackInjector (pack-only / no on-disk Gizmo or convention assets)");
            }
            List<String> packEntries =
                    PackEntryValidator.collect(plan, manifest, plugin, pluginId);
            boolean textureValidationOk =
                    PackTextureValidator.logMissingPackTextures(packBuilder, packEntries, logger, assetDebug);

            Path packsDir = plugin.getDataFolder().toPath().resolve("packs");
            // The pack is built even when texture validation failed; in that case only the Nexo
            // publish below is skipped.
            builtPack = packBuilder.build(packsDir, packFileName);
            manifest.attachPack(builtPack, packBuilder.getPackHash());
            packBuilt = true;
            AssetLog.info(logger, assetDebug, "[Assets] Resource pack built: " + builtPack);

            if (textureValidationOk) {
                publishResult = NexoPackPublisher.publish(plugin, builtPack, packEntries,
                        NexoPackPublisher.shouldReloadAfterPublish(plugin), assetDebug);
            } else {
                logger.severe("[Assets] Skipping Nexo external pack publish — fix missing pack entries and reload.");
                publishResult = new NexoPackPublisher.PublishResult(true, false);
            }
        } catch (Exception e) {
            // An IllegalStateException stops the whole run. Any other exception leaves packBuilt
            // false, which turns off every pack-dependent export below.
            if (e instanceof IllegalStateException ise) {
                throw ise;
            }
            logger.log(Level.WARNING, "[Assets] Resource pack build failed; continuing without pack file", e);
        }

        // Glyph export needs both a built pack and a publish result that allows it. The warning is
        // only logged when Nexo is present.
        boolean exportNexoGlyphs = packBuilt && publishResult.shouldExportNexoGlyphs();
        if (!exportNexoGlyphs && publishResult.nexoPresent()) {
            logger.warning("[Assets] Skipping Nexo glyph export — textures missing in Nexo external_packs ZIP. "
                    + "Run /" + pluginId + " reload then /nexo reload.");
        }

        try {
            // All three exports share one try block, so an exception in an earlier one skips the
            // later ones and is logged once.
            if (packBuilt && plan.bundledNexoItems()) {
                BundledNexoYamlPublisher.publish(plugin);
            }
            if (exportNexoGlyphs) {
                NexoExporter.export(plugin, manifest, plan);
            }
            if (packBuilt
                    && (plan.gizmoReady() || plan.injectScreens() || plan.exportConventionItems())) {
                ItemsAdderExporter.export(plugin, manifest);
                ItemsAdderTextureDeployer.deployScreenTextures(plugin, manifest);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "[Assets] Convention export failed", e);
        }

        return manifest;
    }

    /**
     * Keeps every jar file when PackInjector will not run. Otherwise it drops the jar files that
     * the plan has injected instead. For id "arena" with injectScreens set,
     * "assets/minecraft/textures/arena/menu.png" is dropped, while
     * "assets/minecraft/textures/arena/menu.json" is kept.
     */
    private static Predicate<String> jarResourcePackFilter(AssetPipelinePlan plan, String pluginId) {
        if (!plan.runPackInjector()) {
            return name -> true;
        }
        String texturePack = "assets/minecraft/textures/" + pluginId + "/";
        String itemsPack = "assets/renlaza/textures/" + pluginId + "/items/";
        String defaultFontJar = "assets/minecraft/font/default.json";
        return name -> {
            if (plan.injectDefaultFontJson() && defaultFontJar.equals(name)) {
                return false;
            }
            // Skip the jar's background texture when Gizmo is ready.
            if (plan.gizmoReady() && name.equals(texturePack + "background.png")) {
                return false;
            }
            if (plan.injectScreens() && name.startsWith(texturePack) && name.endsWith(".png")) {
                return false;
            }
            if (plan.injectConventionItems() && name.startsWith(itemsPack)) {
                return false;
            }
            return true;
        };
    }

    /**
     * Walks the whole tree recursively and adds each regular file under its path relative to root,
     * with backslashes turned into forward slashes. Each file is read fully into memory. An
     * IOException goes up to run's build catch, where it is logged as a failed pack build.
     */
    private static int addDirectory(DefaultResourcePackBuilder builder, Path root) throws IOException {
        int count = 0;
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path file : walk.filter(Files::isRegularFile).toList()) {
                String packPath = root.relativize(file).toString().replace('\\', '/');
                builder.addFile(packPath, Files.readAllBytes(file));
                count++;
            }
        }
        return count;
    }
}
