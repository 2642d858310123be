/*
 * Decides which asset-pipeline steps to run from a loaded manifest, the assets folder and two
 * settings, and holds the answers as eight flags read through accessors. The JavaPlugin overload
 * checks whether a bundled Nexo item file is packaged in the jar and reads
 * nexo.export-screen-glyphs (default false), then delegates to the overload that only inspects the
 * manifest and files on disk.
 */
package com.renlaza.speawaysdk.assets;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

final class AssetPipelinePlan {

  private final boolean gizmoReady;
  private final boolean injectScreens;
  private final boolean injectConventionItems;
  private final boolean bundledNexoItems;
  private final boolean exportConventionItems;
  private final boolean exportScreenGlyphs;
  private final boolean injectDefaultFontJson;
  private final boolean runPackInjector;

  private AssetPipelinePlan(
      boolean gizmoReady,
      boolean injectScreens,
      boolean injectConventionItems,
      boolean bundledNexoItems,
      boolean exportConventionItems,
      boolean exportScreenGlyphs,
      boolean injectDefaultFontJson,
      boolean runPackInjector) {
    this.gizmoReady = gizmoReady;
    this.injectScreens = injectScreens;
    this.injectConventionItems = injectConventionItems;
    this.bundledNexoItems = bundledNexoItems;
    this.exportConventionItems = exportConventionItems;
    this.exportScreenGlyphs = exportScreenGlyphs;
    this.injectDefaultFontJson = injectDefaultFontJson;
    this.runPackInjector = runPackInjector;
  }

  static AssetPipelinePlan resolve(JavaPlugin plugin, AssetManifest manifest, Path assetsDir) {
    boolean bundledNexo =
        hasBundledNexoItems(plugin, plugin.getName().toLowerCase(Locale.ROOT));
    boolean exportScreenGlyphsSetting = plugin.getConfig().getBoolean("nexo.export-screen-glyphs", false);
    return resolve(manifest, assetsDir, bundledNexo, exportScreenGlyphsSetting, plugin.getLogger());
  }

  static AssetPipelinePlan resolve(
      AssetManifest manifest,
      Path assetsDir,
      boolean bundledNexo,
      boolean exportScreenGlyphsSetting,
      Logger logger) {
    Path backgroundPng = assetsDir.resolve("font").resolve("background.png");
    boolean backgroundPngExists = Files.isRegularFile(backgroundPng);
    boolean gizmoDefined = manifest.getBackground() != null;
    // Gizmo needs both a background in the manifest and its PNG. fromYaml already drops the
    // background when the PNG is absent, so the warning below only fires if the file has
    // disappeared since loading.
    boolean gizmoReady = gizmoDefined && backgroundPngExists;
    if (gizmoDefined && !backgroundPngExists) {
      logger.warning(
          "[Assets] font.background is defined in assets.yml but "
              + backgroundPng
              + " is missing — skipping Gizmo pack injection and default.json");
    }

    // True as soon as any manifest screen still has its PNG on disk.
    boolean injectScreens = false;
    for (AssetManifest.ScreenAsset screen : manifest.getScreens()) {
      if (Files.isRegularFile(assetsDir.resolve("screens").resolve(screen.id() + ".png"))) {
        injectScreens = true;
        break;
      }
    }

    boolean injectConventionItems = !manifest.getItems().isEmpty();
    // Items are exported only when there are items and no bundled Nexo file replaces them.
    boolean exportConventionItems = injectConventionItems && !bundledNexo;
    boolean exportScreenGlyphs = gizmoReady && exportScreenGlyphsSetting;
    // default.json is injected when Gizmo is ready or at least one screen PNG is present.
    boolean injectDefaultFontJson = gizmoReady || (!manifest.getScreens().isEmpty() && injectScreens);
    // The injector runs if any of the three injection sources applies. With none of them, nothing
    // is written to the pack.
    boolean runPackInjector = gizmoReady || injectScreens || injectConventionItems;

    return new AssetPipelinePlan(
        gizmoReady,
        injectScreens,
        injectConventionItems,
        bundledNexo,
        exportConventionItems,
        exportScreenGlyphs,
        injectDefaultFontJson,
        runPackInjector);
  }

  /**
   * Any failure while opening or closing the resource counts as no bundled file.
   */
  private static boolean hasBundledNexoItems(JavaPlugin plugin, String pluginId) {
    String resource = BundledNexoYamlPublisher.bundledResourcePath(pluginId);
    try (InputStream in = plugin.getResource(resource)) {
      return in != null;
    } catch (Exception ignored) {
      return false;
    }
  }

  boolean gizmoReady() {
    return gizmoReady;
  }

  boolean injectScreens() {
    return injectScreens;
  }

  boolean injectConventionItems() {
    return injectConventionItems;
  }

  boolean bundledNexoItems() {
    return bundledNexoItems;
  }

  boolean exportConventionItems() {
    return exportConventionItems;
  }

  boolean exportScreenGlyphs() {
    return exportScreenGlyphs;
  }

  boolean injectDefaultFontJson() {
    return injectDefaultFontJson;
  }

  boolean runPackInjector() {
    return runPackInjector;
  }
}
