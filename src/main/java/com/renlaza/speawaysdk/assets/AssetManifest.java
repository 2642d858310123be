/*
 * Loads the plugin's assets.yml, first writing a default one built from the PNGs in the screens
 * and items folders if the file does not exist. It then checks the parsed YAML and turns it into
 * immutable records for the font background, space advances, screens and items. loadOrGenerate
 * runs generateDefault (only when needed), loadYaml, the static validate and fromYaml, in that
 * order. fromYaml keeps only entries whose PNG exists and passes PngDimensionValidator, and it
 * gets each screen's codepoint from GlyphCodepointAllocator. Every codepoint goes through
 * registerCodepoint, which rejects values outside U+0000–U+FFFF and any codepoint claimed twice.
 * The pack file and hash are the only mutable state and are set later through attachPack.
 */
package com.renlaza.speawaysdk.assets;

import de.exlll.configlib.NameFormatters;
import de.exlll.configlib.YamlConfigurationProperties;
import de.exlll.configlib.YamlConfigurations;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.plugin.Plugin;

public final class AssetManifest {

  /**
   * Inclusive BMP bounds checked by assertBmp. Every codepoint must fit in one Java char.
   */
  private static final int MIN_CODEPOINT = 0x0000;
  private static final int MAX_CODEPOINT = 0xFFFF;

  /**
   * Both save and load use these properties, so generated keys (for example display-name) match
   * the keys read back. Parent directories are created on save.
   */
  private static final YamlConfigurationProperties YAML_PROPERTIES =
      YamlConfigurationProperties.newBuilder()
          .createParentDirectories(true)
          .setNameFormatter(NameFormatters.LOWER_KEBAB_CASE)
          .build();

  private final BackgroundConfig background;
  private final SpacesConfig spaces;
  private final List<ScreenAsset> screens;
  private final List<ItemAsset> items;

  /**
   * Both stay null until attachPack is called.
   */
  private Path packFile;
  private String packHash;

  private AssetManifest(
      BackgroundConfig background,
      SpacesConfig spaces,
      List<ScreenAsset> screens,
      List<ItemAsset> items) {
    this.background = background;
    this.spaces = spaces;
    // List.copyOf makes the lists unmodifiable, so the getters can return them directly. It also
    // rejects null elements.
    this.screens = List.copyOf(screens);
    this.items = List.copyOf(items);
  }

  /**
   * Throws IOException if writing the default fails, and IllegalStateException if parsing or
   * validation fails. The static validate must run before fromYaml, because fromYaml dereferences
   * the font section without null checks.
   */
  public static AssetManifest loadOrGenerate(Plugin plugin) throws IOException {
    Objects.requireNonNull(plugin, "plugin");
    Path assetsDir = AssetFolder.assetsDir(plugin);
    Path assetsFile = assetsDir.resolve("assets.yml");
    Logger logger = plugin.getLogger();

    // Only a missing file triggers generation, so an existing assets.yml is never overwritten
    // here.
    if (!Files.isRegularFile(assetsFile)) {
      generateDefault(plugin, assetsDir);
    }

    AssetManifestYaml yaml = loadYaml(assetsFile, logger);
    validate(yaml);
    return fromYaml(plugin, assetsDir, yaml, logger);
  }

  public static void generateDefault(Plugin plugin, Path assetsDir) throws IOException {
    Objects.requireNonNull(plugin, "plugin");
    generateDefault(assetsDir, plugin.getLogger());
  }

  /** Writes a default {@code assets.yml} with font defaults and a section per screen and item PNG. */
  static void generateDefault(Path assetsDir, Logger logger) throws IOException {
    Objects.requireNonNull(assetsDir, "assetsDir");
    Objects.requireNonNull(logger, "logger");

    AssetManifestYaml yaml = new AssetManifestYaml();
    yaml.setFont(AssetManifestYaml.FontSection.defaults());

    // Each screen PNG stem becomes a key with an empty ScreenSection, so height and vertical come
    // from that section's own defaults.
    List<String> screenStems = AssetFolder.scanPngStems(assetsDir.resolve("screens"), logger);
    // LinkedHashMap keeps the scan order in the written YAML.
    Map<String, AssetManifestYaml.ScreenSection> screens = new LinkedHashMap<>();
    for (String stem : screenStems) {
      screens.put(stem, new AssetManifestYaml.ScreenSection());
    }
    yaml.setScreens(screens);

    List<String> itemStems = AssetFolder.scanPngStems(assetsDir.resolve("items"), logger);
    Map<String, AssetManifestYaml.ItemSection> items = new LinkedHashMap<>();
    for (String stem : itemStems) {
      AssetManifestYaml.ItemSection item = new AssetManifestYaml.ItemSection();
      item.setMaterial("PAPER");
      // For example, stem "iron_sword" gives the display name "<white>Iron Sword".
      item.setDisplayName("<white>" + humanizeStem(stem));
      items.put(stem, item);
    }
    yaml.setItems(items);

    Path assetsFile = assetsDir.resolve("assets.yml");
    // Overwrites assets.yml at this path. Callers reach this only when the file is absent or when
    // they ask for a regenerate.
    YamlConfigurations.save(assetsFile, AssetManifestYaml.class, yaml, YAML_PROPERTIES);
    logger.info("[Assets] Generated default assets.yml at " + assetsFile);
  }

  /** Validates all manifest codepoints are unique and within BMP. */
  public void validate() {
    // Checks the resolved records rather than the YAML, so screen codepoints allocated during
    // loading are included. A collision throws an IllegalStateException naming both owners.
    Map<Integer, String> codepoints = new LinkedHashMap<>();
    if (background != null) {
      registerCodepoint(codepoints, "font.background", background.codepoint());
    }
    // SpacesConfig stores a Map.copyOf, whose iteration order is unspecified. When there is a
    // clash, which owner is reported first can therefore vary.
    for (Map.Entry<Integer, Integer> entry : spaces.advances().entrySet()) {
      registerCodepoint(
          codepoints,
          "font.spaces[U+" + formatCodepointHex(entry.getKey()) + "]",
          entry.getKey());
    }
    for (ScreenAsset screen : screens) {
      registerCodepoint(codepoints, "screens." + screen.id(), screen.codepoint());
    }
  }

  /** Validates a parsed {@code assets.yml} document before PNG-backed assets are resolved. */
  static void validate(AssetManifestYaml yaml) {
    Objects.requireNonNull(yaml, "yaml");

    // This registry is separate from the one fromYaml builds. Screen codepoints are not checked
    // here because they are only allocated later, in fromYaml.
    Map<Integer, String> codepoints = new LinkedHashMap<>();
    // Pack-only manifests skip the whole font section, and fromYaml skips it too.
    if (!yaml.isPackOnly()) {
      AssetManifestYaml.FontSection font = yaml.getFont();
      if (font == null || font.getBackground() == null) {
        throw new IllegalStateException("assets.yml: font.background is required");
      }
      // For example, "0xE000" parses to 57344 and is registered as font.background.
      int backgroundCodepoint = parseCodepoint(required(font.getBackground().getCodepoint(), "font.background.codepoint"));
      registerCodepoint(codepoints, "font.background", backgroundCodepoint);

      Map<String, Integer> spaces = font.getSpaces();
      if (spaces != null) {
        for (Map.Entry<String, Integer> entry : spaces.entrySet()) {
          String codepoint = entry.getKey();
          if (codepoint == null || codepoint.isBlank()) {
            throw new IllegalStateException("assets.yml: font.spaces contains a blank codepoint key");
          }
          if (entry.getValue() == null) {
            throw new IllegalStateException(
                "assets.yml: font.spaces['" + codepoint + "'] advance is required");
          }
          // Keys that spell the same codepoint differently, such as "E001" and "0xE001", collide
          // here and throw.
          registerCodepoint(codepoints, "font.spaces['" + codepoint + "']", parseCodepoint(codepoint));
        }
      }
    }

    for (Map.Entry<String, AssetManifestYaml.ScreenSection> entry : yaml.getScreens().entrySet()) {
      String id = required(entry.getKey(), "screens key");
      AssetManifestYaml.ScreenSection screen = entry.getValue();
      if (screen == null) {
        throw new IllegalStateException("assets.yml: screens." + id + " is required");
      }
      // Zero or negative values throw, with the offending value in the message.
      requirePositive(screen.getHeight(), "screens." + id + ".height");
      requirePositive(screen.getVertical(), "screens." + id + ".vertical");
    }

    // Only material, display-name and model are enforced. Lore and attributes are not checked.
    for (Map.Entry<String, AssetManifestYaml.ItemSection> entry : yaml.getItems().entrySet()) {
      String id = required(entry.getKey(), "items key");
      AssetManifestYaml.ItemSection item = entry.getValue();
      if (item == null) {
        throw new IllegalStateException("assets.yml: items." + id + " is required");
      }
      required(item.getMaterial(), "items." + id + ".material");
      if (item.getMaterial().isBlank()) {
        throw new IllegalStateException("assets.yml: items." + id + ".material must not be blank");
      }
      required(item.getDisplayName(), "items." + id + ".display-name");
      if (item.getDisplayName().isBlank()) {
        throw new IllegalStateException("assets.yml: items." + id + ".display-name must not be blank");
      }
      required(item.getModel(), "items." + id + ".model");
      if (item.getModel().isBlank()) {
        throw new IllegalStateException("assets.yml: items." + id + ".model must not be blank");
      }
    }
  }

  /** Allocates a codepoint for the given glyph id through {@link GlyphCodepointAllocator}. */
  public static char allocateGlyphCodepoint(Plugin plugin, String glyphId) {
    Objects.requireNonNull(plugin, "plugin");
    Objects.requireNonNull(glyphId, "glyphId");
    // Uses the same plugins folder and lower-cased plugin name as fromYaml, so both paths allocate
    // through the same pluginsFolder/pluginId pair.
    Path pluginsFolder = plugin.getServer().getPluginsFolder().toPath();
    String pluginId = plugin.getName().toLowerCase(Locale.ROOT);
    return GlyphCodepointAllocator.allocate(pluginsFolder, pluginId, glyphId, plugin.getLogger());
  }

  /**
   * Linear scan over the loaded screens. Screens skipped during loading, for example because their
   * PNG is missing, are not found and fall through to the exception.
   */
  public char getScreenCodepoint(String screenId) {
    Objects.requireNonNull(screenId, "screenId");
    for (ScreenAsset screen : screens) {
      if (screen.id().equals(screenId)) {
        // The codepoint was checked to be at most 0xFFFF, so the cast to char loses nothing.
        return (char) screen.codepoint();
      }
    }
    throw new IllegalArgumentException("Unknown screen asset: " + screenId);
  }

  public BackgroundConfig getBackground() {
    return background;
  }

  public SpacesConfig getSpaces() {
    return spaces;
  }

  public List<ScreenAsset> getScreens() {
    return screens;
  }

  public List<ItemAsset> getItems() {
    return items;
  }

  public Path getPackFile() {
    return packFile;
  }

  public String getPackHash() {
    return packHash;
  }

  /**
   * Sets the values that getPackFile and getPackHash return.
   */
  void attachPack(Path packFile, String packHash) {
    this.packFile = packFile;
    this.packHash = packHash;
  }

  public record BackgroundConfig(int height, int vertical, int codepoint) {}

  public record SpacesConfig(Map<Integer, Integer> advances) {
    public SpacesConfig {
      // Map.copyOf rejects null keys and values and does not keep insertion order.
      advances = Map.copyOf(advances);
    }
  }

  public record ScreenAsset(String id, int height, int vertical, int codepoint) {}

  public record ItemAsset(
      String id,
      String material,
      String displayName,
      List<String> lore,
      String model,
      Double attackDamage,
      Double attackSpeed) {
    public ItemAsset {
      Objects.requireNonNull(id, "id");
      Objects.requireNonNull(material, "material");
      Objects.requireNonNull(displayName, "displayName");
      Objects.requireNonNull(model, "model");
      // A null lore becomes an empty list, so callers never see null.
      lore = lore != null ? List.copyOf(lore) : List.of();
    }
  }

  /**
   * Builds the manifest in three steps: font (background and spaces), then declared screens, then
   * auto-discovered screen PNGs, then items. A fresh codepoint registry is shared across these
   * steps, so a screen allocation that clashes with a font codepoint throws.
   */
  private static AssetManifest fromYaml(
      Plugin plugin, Path assetsDir, AssetManifestYaml yaml, Logger logger) {
    Path pluginsFolder = plugin.getServer().getPluginsFolder().toPath();
    String pluginId = plugin.getName().toLowerCase(Locale.ROOT);

    BackgroundConfig background = null;
    Map<Integer, Integer> spaceAdvances = new LinkedHashMap<>();
    if (!yaml.isPackOnly()) {
      // Not null-checked, because the static validate has already required font.background when
      // the manifest is not pack-only.
      AssetManifestYaml.BackgroundSection bgYaml = yaml.getFont().getBackground();
      Path bgPng = assetsDir.resolve("font").resolve("background.png");
      // The background is kept only when its PNG exists and passes fitsGizmoBackground. Otherwise
      // it stays null, which AssetPipelinePlan reads as no Gizmo background.
      if (Files.isRegularFile(bgPng)) {
        if (PngDimensionValidator.fitsGizmoBackground(bgPng, logger)) {
          background =
              new BackgroundConfig(bgYaml.getHeight(), bgYaml.getVertical(), parseCodepoint(bgYaml.getCodepoint()));
        } else {
          logger.severe(
              "[Assets] font.background must be 1x1 px for Gizmo — background skipped: " + bgPng);
        }
      } else {
        logger.log(Level.WARNING, "[Assets] Missing PNG for font.background: " + bgPng + " — background skipped");
      }

      // A null spaces section, which validate allows, is treated as empty.
      Map<String, Integer> spaceSections =
          yaml.getFont().getSpaces() != null ? yaml.getFont().getSpaces() : Map.of();
      for (Map.Entry<String, Integer> entry : spaceSections.entrySet()) {
        // Hex keys become integer codepoints. Duplicate spellings were already rejected by the
        // static validate.
        spaceAdvances.put(parseCodepoint(entry.getKey()), entry.getValue());
      }
    }
    SpacesConfig spaces = new SpacesConfig(spaceAdvances);

    // A skipped background is not registered, so its codepoint stays free for other glyphs.
    Map<Integer, String> codepoints = new LinkedHashMap<>();
    if (background != null) {
      registerCodepoint(codepoints, "font.background", background.codepoint());
    }
    for (Map.Entry<Integer, Integer> entry : spaceAdvances.entrySet()) {
      registerCodepoint(
          codepoints, "font.spaces[U+" + formatCodepointHex(entry.getKey()) + "]", entry.getKey());
    }

    List<ScreenAsset> screens = new ArrayList<>();
    Map<String, AssetManifestYaml.ScreenSection> screenSections =
        yaml.getScreens() != null ? yaml.getScreens() : Map.of();
    for (Map.Entry<String, AssetManifestYaml.ScreenSection> entry : screenSections.entrySet()) {
      String id = entry.getKey();
      Path png = assetsDir.resolve("screens").resolve(id + ".png");
      // A missing PNG is logged and skipped before any codepoint is allocated for it.
      if (!Files.isRegularFile(png)) {
        logger.log(Level.WARNING, "[Assets] Missing PNG for screens." + id + ": " + png + " — screen skipped");
        continue;
      }
      if (!PngDimensionValidator.fitsScreenOrItem(png, logger, "screens." + id)) {
        continue;
      }
      AssetManifestYaml.ScreenSection section = entry.getValue();
      // The screen id is used as the glyph id for allocation.
      char mainCodepoint =
          GlyphCodepointAllocator.allocate(pluginsFolder, pluginId, id, logger);
      registerCodepoint(codepoints, "screens." + id, mainCodepoint);
      screens.add(new ScreenAsset(id, section.getHeight(), section.getVertical(), mainCodepoint));
    }

    // Runs after the declared screens, so PNGs that already have a ScreenAsset are not allocated a
    // second time.
    registerDiscoveredScreens(pluginsFolder, pluginId, assetsDir, yaml, screens, codepoints, logger);

    List<ItemAsset> items = new ArrayList<>();
    for (Map.Entry<String, AssetManifestYaml.ItemSection> entry : yaml.getItems().entrySet()) {
      String id = entry.getKey();
      Path png = assetsDir.resolve("items").resolve(id + ".png");
      if (!Files.isRegularFile(png)) {
        logger.log(Level.WARNING, "[Assets] Missing PNG for items." + id + ": " + png + " — item skipped");
        continue;
      }
      if (!PngDimensionValidator.fitsScreenOrItem(png, logger, "items." + id)) {
        continue;
      }
      AssetManifestYaml.ItemSection itemYaml = entry.getValue();
      // The result is dereferenced directly to fill attackDamage and attackSpeed, which may be
      // null in ItemAsset.
      AssetManifestYaml.ItemAttributesSection attrs = itemYaml.getAttributes();
      items.add(
          new ItemAsset(
              id,
              itemYaml.getMaterial(),
              itemYaml.getDisplayName(),
              itemYaml.getLore(),
              itemYaml.getModel(),
              attrs.getAttackDamage(),
              attrs.getAttackSpeed()));
    }

    return new AssetManifest(background, spaces, screens, items);
  }

  private static void registerDiscoveredScreens(
      Path pluginsFolder,
      String pluginId,
      Path assetsDir,
      AssetManifestYaml yaml,
      List<ScreenAsset> screens,
      Map<Integer, String> codepoints,
      Logger logger) {
    // Ids of the screens already accepted from the YAML. Their stems are skipped below.
    Set<String> registered = screens.stream().map(ScreenAsset::id).collect(Collectors.toSet());
    Map<String, AssetManifestYaml.ScreenSection> yamlSections =
        yaml.getScreens() != null ? yaml.getScreens() : Map.of();
    Path dir = assetsDir.resolve("screens");
    for (String stem : AssetFolder.scanPngStems(dir, logger)) {
      // The stem "background" in any letter case is ignored here, since the Gizmo background is
      // read from assets/font instead.
      if ("background".equalsIgnoreCase(stem)) {
        logger.warning(
            "[Assets] Ignoring assets/screens/background.png — use assets/font/background.png for Gizmo.");
        continue;
      }
      if (registered.contains(stem)) {
        continue;
      }
      Path png = dir.resolve(stem + ".png");
      if (!Files.isRegularFile(png)) {
        continue;
      }
      if (!PngDimensionValidator.fitsScreenOrItem(png, logger, "screens." + stem)) {
        continue;
      }
      AssetManifestYaml.ScreenSection section = yamlSections.get(stem);
      // When a stem has no YAML section, it falls back to a height of 256 and a vertical of 25.
      int height = section != null ? section.getHeight() : 256;
      int vertical = section != null ? section.getVertical() : 25;
      char mainCodepoint = GlyphCodepointAllocator.allocate(pluginsFolder, pluginId, stem, logger);
      registerCodepoint(codepoints, "screens." + stem, mainCodepoint);
      screens.add(new ScreenAsset(stem, height, vertical, mainCodepoint));
      // For example, codepoint 0xE000 is logged as "U+E000".
      logger.info("[Assets] Auto-registered screen PNG: " + stem + " (U+" + formatCodepointHex(mainCodepoint) + ")");
    }
  }

  private static AssetManifestYaml loadYaml(Path assetsFile, Logger logger) {
    try {
      // Parse failures from configlib are wrapped as IllegalStateException and also logged as
      // severe. Any other failure propagates unchanged.
      return YamlConfigurations.load(assetsFile, AssetManifestYaml.class, YAML_PROPERTIES);
    } catch (RuntimeException e) {
      String message =
          "assets.yml parse failed at " + assetsFile + ": " + e.getMessage();
      logger.severe("[Assets] " + message);
      throw new IllegalStateException(message, e);
    }
  }

  /**
   * Checks the BMP range first, then stores path as the owner. put returns the previous owner, and
   * a non-null previous owner means the codepoint is taken twice.
   */
  private static void registerCodepoint(Map<Integer, String> codepoints, String path, int codepoint) {
    assertBmp(codepoint, path);
    String previous = codepoints.put(codepoint, path);
    if (previous != null) {
      throw new IllegalStateException(
          "assets.yml: codepoint U+" + formatCodepointHex(codepoint) + " is used by both " + previous + " and "
              + path);
    }
  }

  static int parseCodepoint(String value) {
    String hex = required(value, "codepoint").trim();
    // The length check keeps a lone quote character from being stripped to an empty substring.
    if (hex.startsWith("\"") && hex.endsWith("\"") && hex.length() >= 2) {
      hex = hex.substring(1, hex.length() - 1).trim();
    }
    if (hex.regionMatches(true, 0, "0x", 0, 2)) {
      hex = hex.substring(2);
    } else if (hex.startsWith("\\u") || hex.startsWith("\\U")) {
      hex = hex.substring(2);
    }
    if (hex.isBlank()) {
      throw new IllegalStateException("assets.yml: codepoint must not be blank");
    }
    int codepoint = Integer.parseInt(hex, 16);
    // The error message names the hex text, because this codepoint has no YAML path yet.
    assertBmp(codepoint, hex);
    return codepoint;
  }

  private static void assertBmp(int codepoint, String source) {
    if (codepoint < MIN_CODEPOINT || codepoint > MAX_CODEPOINT) {
      throw new IllegalStateException(
          "assets.yml: codepoint U+" + formatCodepointHex(codepoint) + " for " + source
              + " is outside BMP range U+0000–U+FFFF");
    }
  }

  private static void requirePositive(int value, String path) {
    if (value <= 0) {
      throw new IllegalStateException("assets.yml: " + path + " must be positive, got " + value);
    }
  }

  private static String required(String value, String path) {
    if (value == null || value.isBlank()) {
      throw new IllegalStateException("assets.yml: " + path + " is required");
    }
    return value;
  }

  /**
   * The result has no zero padding, so 0x20 gives "20".
   */
  static String formatCodepointHex(int codepoint) {
    return Integer.toHexString(codepoint).toUpperCase(Locale.ROOT);
  }

  /**
   * Splits on '-', '_' and whitespace, and capitalises each part while lower-casing the rest. For
   * example, "iron_SWORD-x" gives "Iron Sword X". Empty parts, such as the one a leading separator
   * produces, are skipped, and an empty stem gives "".
   */
  private static String humanizeStem(String stem) {
    String spaced = stem.replace('-', ' ').replace('_', ' ');
    String[] parts = spaced.split("\\s+");
    StringBuilder result = new StringBuilder();
    for (String part : parts) {
      if (part.isBlank()) {
        continue;
      }
      if (!result.isEmpty()) {
        result.append(' ');
      }
      result.append(Character.toUpperCase(part.charAt(0)));
      if (part.length() > 1) {
        result.append(part.substring(1).toLowerCase(Locale.ROOT));
      }
    }
    return result.toString();
  }
}
