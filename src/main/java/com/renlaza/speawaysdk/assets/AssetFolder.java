/*
 * Sets up a plugin's data-folder assets directory with font, screens and items subfolders, and
 * fills it with bundled defaults from the plugin jar without overwriting existing files. The
 * defaults are a background image, assets.yml, and the PNGs found directly under set jar prefixes.
 * prepare creates the folders first and then does the copying. The scan methods list the PNG
 * names, without extension, found directly in the screens or items folder, sorted.
 */
package com.renlaza.speawaysdk.assets;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.bukkit.plugin.Plugin;

/**
 * Preparation of the managed assets folder under a plugin's data directory.
 */
final class AssetFolder {

    static final String ASSETS_DIR = "assets";
    static final String FONT_DIR = "font";
    static final String SCREENS_DIR = "screens";
    static final String ITEMS_DIR = "items";
    static final String BACKGROUND_FILE = "background.png";
    static final String ASSETS_YML = "assets.yml";
    static final String BUNDLED_ASSETS_YML = "assets/assets.yml";

    /**
     * Tried in this order, with %s replaced by the lowercased plugin id. The first candidate that
     * exists and copies successfully becomes font/background.png.
     */
    private static final String[] JAR_BACKGROUND_CANDIDATES = {
            "assets/font/background.png",
            "resource-pack/assets/minecraft/textures/%s/background.png"
    };

    /**
     * Only PNGs directly under each prefix are copied, all into the one screens folder. On a name
     * clash, the first prefix's file is kept, because existing targets are skipped.
     */
    private static final String[] JAR_SCREEN_COPY_PREFIXES = {
            "assets/screens/",
            "resource-pack/assets/renlaza/textures/%s/screens/"
    };

    /**
     * The background PNG is skipped when screens are copied, since it belongs in the font folder
     * instead.
     */
    static final String BACKGROUND_SCREEN_STEM = "background";

    private AssetFolder() {
    }

    static Path assetsDir(Plugin plugin) {
        return plugin.getDataFolder().toPath().resolve(ASSETS_DIR);
    }

    static void prepare(Plugin plugin) throws IOException {
        Path assets = assetsDir(plugin);
        Files.createDirectories(assets.resolve(FONT_DIR));
        Files.createDirectories(assets.resolve(SCREENS_DIR));
        Files.createDirectories(assets.resolve(ITEMS_DIR));
        copyDefaultsFromJar(plugin);
    }

    /**
     * Bundled single files are read through plugin::getResource, while the screen PNGs are read by
     * opening the plugin's jar file and listing its entries.
     */
    static void copyDefaultsFromJar(Plugin plugin) throws IOException {
        Path assets = assetsDir(plugin);
        String pluginId = pluginId(plugin);
        Logger log = plugin.getLogger();
        copyDefaultsFromJar(assets, pluginId, log, plugin::getResource);
        copyJarPngTree(plugin, assets, pluginId, log);
    }

    /**
     * Copies bundled defaults from the plugin jar into {@code assets/} when missing on disk.
     * Nothing inside the jar is modified.
     */
    static void copyDefaultsFromJar(Path assets, String pluginId, Logger log,
            Function<String, InputStream> resource) throws IOException {
        Path background = assets.resolve(FONT_DIR).resolve(BACKGROUND_FILE);
        // Only runs while the background is missing. The first pass opens each candidate just to
        // see whether it exists; the second pass copies the first one that succeeds. The warning
        // appears only when some candidates exist but none was copied.
        if (!Files.isRegularFile(background)) {
            List<String> resourcePaths = new ArrayList<>(JAR_BACKGROUND_CANDIDATES.length);
            for (String candidate : JAR_BACKGROUND_CANDIDATES) {
                resourcePaths.add(candidate.contains("%s") ? candidate.formatted(pluginId) : candidate);
            }
            List<String> available = new ArrayList<>();
            for (String resourcePath : resourcePaths) {
                try (InputStream in = resource.apply(resourcePath)) {
                    if (in != null) {
                        available.add(resourcePath);
                    }
                } catch (IOException ignored) {
                    // try next
                }
            }
            if (!available.isEmpty()) {
                boolean copied = false;
                for (String resourcePath : available) {
                    if (copyResourceIfAbsent(resource, resourcePath, background, log)) {
                        log.info("[Assets] Copied default background from JAR: " + resourcePath);
                        copied = true;
                        break;
                    }
                }
                if (!copied && !Files.isRegularFile(background)) {
                    log.warning("[Assets] Bundled background.png exists in JAR but could not be copied to " + background);
                }
            }
        }
        copyBundledAssetsYaml(assets, log, resource);
    }

    private static void copyJarPngTree(Plugin plugin, Path assets, String pluginId, Logger log) {
        Path screensDir = assets.resolve(SCREENS_DIR);
        for (String prefixTemplate : JAR_SCREEN_COPY_PREFIXES) {
            String prefix = prefixTemplate.contains("%s") ? prefixTemplate.formatted(pluginId) : prefixTemplate;
            copyJarPngPrefix(plugin, prefix, screensDir, log);
        }
    }

    private static void copyJarPngPrefix(Plugin plugin, String prefix, Path screensDir, Logger log) {
        String normalizedPrefix = prefix.replace('\\', '/');
        if (!normalizedPrefix.endsWith("/")) {
            normalizedPrefix = normalizedPrefix + "/";
        }
        try {
            // The jar is found from the plugin class's code source. Failing to find or read it is
            // logged for this prefix only and does not stop the other prefix.
            Path jar = Path.of(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
            try (JarFile jarFile = new JarFile(jar.toFile())) {
                Enumeration<JarEntry> entries = jarFile.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    String name = entry.getName().replace('\\', '/');
                    if (entry.isDirectory() || !name.startsWith(normalizedPrefix)) {
                        continue;
                    }
                    if (!name.toLowerCase(Locale.ROOT).endsWith(".png")) {
                        continue;
                    }
                    // A relative name that contains a slash is skipped, so
                    // "assets/screens/menu.png" is copied as screens/menu.png, but
                    // "assets/screens/sub/x.png" is not. Because the extension check ignores case,
                    // "Menu.PNG" also passes, with stem "Menu".
                    String relative = name.substring(normalizedPrefix.length());
                    if (relative.contains("/")) {
                        continue;
                    }
                    String stem = relative.substring(0, relative.length() - ".png".length());
                    if (BACKGROUND_SCREEN_STEM.equalsIgnoreCase(stem)) {
                        continue;
                    }
                    Path target = screensDir.resolve(relative);
                    if (Files.isRegularFile(target)) {
                        continue;
                    }
                    try (InputStream in = jarFile.getInputStream(entry)) {
                        Files.createDirectories(target.getParent());
                        Files.copy(in, target);
                        log.info("[Assets] Copied default screen PNG from JAR: " + name);
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            log.log(Level.WARNING, "[Assets] Failed to copy JAR PNG prefix " + prefix, e);
        }
    }

    private static void copyBundledAssetsYaml(Path assets, Logger log, Function<String, InputStream> resource)
            throws IOException {
        Path target = assets.resolve(ASSETS_YML);
        if (Files.isRegularFile(target)) {
            return;
        }
        if (copyResourceIfAbsent(resource, BUNDLED_ASSETS_YML, target, log)) {
            log.info("[Assets] Copied default assets.yml from JAR");
        }
    }

    /**
     * Returns true only after a copy. It returns false when the target already exists or the
     * resource cannot be found, and copy errors are thrown to the caller.
     */
    private static boolean copyResourceIfAbsent(Function<String, InputStream> resource, String resourcePath,
            Path target, Logger log) throws IOException {
        if (Files.isRegularFile(target)) {
            return false;
        }
        try (InputStream in = resource.apply(resourcePath)) {
            if (in == null) {
                return false;
            }
            Files.createDirectories(target.getParent());
            Files.copy(in, target);
            return true;
        }
    }

    static List<String> scanScreenPngs(Plugin plugin) {
        return scanPngStems(assetsDir(plugin).resolve(SCREENS_DIR), plugin.getLogger());
    }

    static List<String> scanItemPngs(Plugin plugin) {
        return scanPngStems(assetsDir(plugin).resolve(ITEMS_DIR), plugin.getLogger());
    }

    /**
     * Files.list reads only the direct entries. Removing the last four characters drops ".png". A
     * file named just ".png" gives a blank stem and is left out. The names are sorted in natural
     * String order, so uppercase comes before lowercase. A missing folder or a read error gives an
     * empty list.
     */
    static List<String> scanPngStems(Path dir, Logger log) {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        List<String> stems = new ArrayList<>();
        try (Stream<Path> walk = Files.list(dir)) {
            walk
                    .filter(Files::isRegularFile)
                    .map(p -> p.getFileName().toString())
                    .filter(name -> name.toLowerCase(Locale.ROOT).endsWith(".png"))
                    .map(name -> name.substring(0, name.length() - 4))
                    .filter(stem -> !stem.isBlank())
                    .forEach(stems::add);
        } catch (IOException e) {
            log.log(Level.WARNING, "[Assets] Failed to scan PNG directory: " + dir, e);
            return List.of();
        }
        stems.sort(Comparator.naturalOrder());
        return Collections.unmodifiableList(stems);
    }

    /**
     * Locale.ROOT keeps the id the same whatever the server's default locale is.
     */
    static String pluginId(Plugin plugin) {
        return plugin.getName().toLowerCase(Locale.ROOT);
    }
}
