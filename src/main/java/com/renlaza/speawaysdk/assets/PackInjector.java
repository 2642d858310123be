/*
 * Adds the pack's texture PNGs and its default font JSON to a ResourcePackBuilder. Every overload
 * funnels into the eight-argument inject, which turns an optional AssetPipelinePlan into four
 * layer switches and runs the layer injectors in a fixed order: background, screens, items, then
 * font JSON. Each PNG layer reads files from a subfolder of the plugin's assets directory and
 * writes them under a pack path built from the lowercase plugin key. A missing file or a failed
 * read is logged and skipped, never thrown, so one bad asset does not stop the others.
 */
package com.renlaza.speawaysdk.assets;

import com.renlaza.speawaysdk.resourcepack.ResourcePackBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Adds PNG bytes and generated font JSON to the pack builder.
 */
final class PackInjector {

    private PackInjector() {
    }

    /**
     * Same as the next overload with install logging kept quiet.
     */
    static void inject(Plugin plugin, AssetManifest manifest, ResourcePackBuilder builder, AssetPipelinePlan plan) {
        inject(plugin, manifest, builder, plan, false);
    }

    static void inject(
        Plugin plugin,
        AssetManifest manifest,
        ResourcePackBuilder builder,
        AssetPipelinePlan plan,
        boolean verboseInstallLogs
    ) {
        // The plan is dereferenced here for its screen-glyph flag, so this overload needs a
        // non-null plan; the null-plan default only applies through the Path-based overloads.
        inject(AssetFolder.assetsDir(plugin), plugin.getName().toLowerCase(Locale.ROOT), manifest, builder, plugin.getLogger(), plan, plan.exportScreenGlyphs(), verboseInstallLogs);
    }

    static void inject(Plugin plugin, AssetManifest manifest, ResourcePackBuilder builder) {
        // Without a plan, the screen-glyph choice comes from the plugin config and defaults to
        // false when the plugin is not a JavaPlugin or the key is absent.
        boolean exportScreenGlyphs = false;
        if (plugin instanceof JavaPlugin javaPlugin) {
            exportScreenGlyphs = javaPlugin.getConfig().getBoolean("nexo.export-screen-glyphs", false);
        }
        // A null plan is passed, so all four layers are injected.
        inject(AssetFolder.assetsDir(plugin), plugin.getName().toLowerCase(Locale.ROOT), manifest, builder, plugin.getLogger(), null, exportScreenGlyphs);
    }

    static void inject(
        Path assetsDir,
        String pluginKey,
        AssetManifest manifest,
        ResourcePackBuilder builder,
        Logger log
    ) {
        // No plan and no screen-glyph export: every layer is written and default.json keeps the
        // screen bitmaps.
        inject(assetsDir, pluginKey, manifest, builder, log, false);
    }

    static void inject(
        Path assetsDir,
        String pluginKey,
        AssetManifest manifest,
        ResourcePackBuilder builder,
        Logger log,
        boolean exportScreenGlyphs
    ) {
        inject(assetsDir, pluginKey, manifest, builder, log, null, exportScreenGlyphs);
    }

    static void inject(
        Path assetsDir,
        String pluginKey,
        AssetManifest manifest,
        ResourcePackBuilder builder,
        Logger log,
        AssetPipelinePlan plan,
        boolean exportScreenGlyphs
    ) {
        inject(assetsDir, pluginKey, manifest, builder, log, plan, exportScreenGlyphs, false);
    }

    static void inject(
        Path assetsDir,
        String pluginKey,
        AssetManifest manifest,
        ResourcePackBuilder builder,
        Logger log,
        AssetPipelinePlan plan,
        boolean exportScreenGlyphs,
        boolean verboseInstallLogs
    ) {
        // A null plan turns every layer on. With a plan, each layer follows its own flag; the
        // background goes with gizmoReady.
        boolean injectBackground = plan == null || plan.gizmoReady();
        boolean injectScreens = plan == null || plan.injectScreens();
        boolean injectItems = plan == null || plan.injectConventionItems();
        boolean injectFontJson = plan == null || plan.injectDefaultFontJson();

        if (injectBackground) {
            injectBackgroundPng(assetsDir, pluginKey, builder, log);
        }
        if (injectScreens) {
            injectScreenPngs(assetsDir, pluginKey, manifest, builder, log);
        }
        if (injectItems) {
            injectItemPngs(assetsDir, pluginKey, manifest, builder, log);
        }
        if (injectFontJson) {
            injectDefaultFontJson(manifest, pluginKey, builder, log, exportScreenGlyphs, verboseInstallLogs);
        }
    }

    private static void injectBackgroundPng(
        Path assetsDir,
        String pluginKey,
        ResourcePackBuilder builder,
        Logger log
    ) {
        // The background comes from assets/font/background.png and lands on the same
        // minecraft-namespace path that NexoPackPublisher lists as required, so skipping it here
        // can fail publish validation.
        Path backgroundPng = assetsDir.resolve("font").resolve("background.png");
        if (!Files.isRegularFile(backgroundPng)) {
            log.warning("[Assets] Missing PNG for font.background: " + backgroundPng + " — skipping pack entry");
            return;
        }
        addFile(builder, log, backgroundPng, "assets/minecraft/textures/" + pluginKey + "/background.png");
    }

    private static void injectScreenPngs(
        Path assetsDir,
        String pluginKey,
        AssetManifest manifest,
        ResourcePackBuilder builder,
        Logger log
    ) {
        for (AssetManifest.ScreenAsset screen : manifest.getScreens()) {
            // The screen id names both the source and the pack entry; id "menu" reads
            // screens/menu.png and writes assets/minecraft/textures/<pluginKey>/menu.png.
            Path screenPng = assetsDir.resolve("screens").resolve(screen.id() + ".png");
            if (!Files.isRegularFile(screenPng)) {
                log.warning("[Assets] Missing PNG for screens." + screen.id() + ": " + screenPng + " — skipping pack entry");
                continue;
            }
            addFile(builder, log, screenPng, "assets/minecraft/textures/" + pluginKey + "/" + screen.id() + ".png");
        }
    }

    private static void injectItemPngs(
        Path assetsDir,
        String pluginKey,
        AssetManifest manifest,
        ResourcePackBuilder builder,
        Logger log
    ) {
        for (AssetManifest.ItemAsset item : manifest.getItems()) {
            Path itemPng = assetsDir.resolve("items").resolve(item.id() + ".png");
            if (!Files.isRegularFile(itemPng)) {
                log.warning("[Assets] Missing PNG for items." + item.id() + ": " + itemPng + " — skipping pack entry");
                continue;
            }
            // Items go under the renlaza namespace, not minecraft. They are not among the entries
            // the publisher requires.
            addFile(builder, log, itemPng, "assets/renlaza/textures/" + pluginKey + "/items/" + item.id() + ".png");
        }
    }

    private static void injectDefaultFontJson(
        AssetManifest manifest,
        String pluginKey,
        ResourcePackBuilder builder,
        Logger log,
        boolean exportScreenGlyphs,
        boolean verboseInstallLogs
    ) {
        try {
            // Font providers get an empty list as their third argument. Only RuntimeException is
            // caught, so a failed build leaves the pack without default.json while the PNGs
            // already added stay in the builder.
            builder.addFile("assets/minecraft/font/default.json",
                FontJsonBuilder.build(manifest, pluginKey, List.of(), exportScreenGlyphs));
            // When screen-glyph export is on, the font JSON omits the screen bitmaps, and the log
            // line reflects which layout was written.
            if (exportScreenGlyphs) {
                AssetLog.info(log, verboseInstallLogs,
                    "[Assets] default.json: Gizmo background + spaces (screen bitmaps omitted; nexo.export-screen-glyphs).");
            } else {
                AssetLog.info(log, verboseInstallLogs,
                    "[Assets] default.json: Gizmo background + screen bitmaps in pack zip.");
            }
        } catch (RuntimeException ex) {
            log.log(Level.WARNING, "[Assets] Failed to build default.json font providers", ex);
        }
    }

    private static void addFile(
        ResourcePackBuilder builder,
        Logger log,
        Path file,
        String packZipPath
    ) {
        try {
            // The whole file is read into memory before being handed to the builder. On an
            // IOException only this entry is dropped, and the caller carries on with the next
            // asset.
            builder.addFile(packZipPath, Files.readAllBytes(file));
        } catch (IOException ex) {
            log.log(Level.WARNING, "[Assets] Failed to read " + file + " for pack path " + packZipPath, ex);
        }
    }
}
