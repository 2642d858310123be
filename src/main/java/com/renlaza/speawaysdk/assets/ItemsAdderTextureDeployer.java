/*
 * Copies each screen PNG listed in the manifest from the plugin's assets folder into the
 * ItemsAdder contents tree, under the renlaza namespace, in a textures folder named after the
 * lowercased plugin name. Nothing happens when ItemsAdder is absent or the manifest lists no
 * screens.
 */
package com.renlaza.speawaysdk.assets;

import com.renlaza.speawaysdk.itemsadder.ItemsAdderWorkspace;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/**
 * Copies convention screen PNGs into the ItemsAdder contents folder so {@code font_images} load.
 * {@link ItemsAdderExporter} only writes YAML under {@code contents/}.
 */
final class ItemsAdderTextureDeployer {

    private ItemsAdderTextureDeployer() {
    }

    static void deployScreenTextures(Plugin plugin, AssetManifest manifest) {
        if (!ItemsAdderExporter.itemsAdderPresent()) {
            return;
        }
        if (manifest.getScreens().isEmpty()) {
            return;
        }

        // The plugin name is lowercased with Locale.ROOT, so the folder name does not depend on
        // the server's locale.
        String pluginKey = plugin.getName().toLowerCase(Locale.ROOT);
        Path assetsDir = AssetFolder.assetsDir(plugin);
        Path targetScreens = ItemsAdderWorkspace.contentsNamespace(
                plugin.getServer().getPluginsFolder().toPath(), "renlaza")
                .resolve("textures")
                .resolve(pluginKey)
                .resolve("screens");
        Logger logger = plugin.getLogger();

        try {
            Files.createDirectories(targetScreens);
            for (AssetManifest.ScreenAsset screen : manifest.getScreens()) {
                Path source = assetsDir.resolve("screens").resolve(screen.id() + ".png");
                // Screens without a PNG on disk are skipped silently.
                if (!Files.isRegularFile(source)) {
                    continue;
                }
                Path target = targetScreens.resolve(screen.id() + ".png");
                // Existing targets are overwritten, so each run republishes the current asset
                // files.
                Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                logger.info("[Assets] ItemsAdder screen texture: " + target);
            }
        } catch (IOException ex) {
            logger.log(Level.WARNING, "[Assets] Failed to deploy ItemsAdder screen textures", ex);
        }
    }
}
