/*
 * Copies a Nexo item YAML packaged in the plugin jar into the Nexo workspace, but only when a
 * plugin named Nexo is loaded and the resource exists. Before writing, it passes the file's
 * top-level ids to NexoItemIdGuard so it can resolve clashes with other item files.
 */
package com.renlaza.speawaysdk.assets;

import com.renlaza.speawaysdk.nexo.NexoWorkspace;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

final class BundledNexoYamlPublisher {

  private BundledNexoYamlPublisher() {}

  static String bundledResourcePath(String pluginId) {
    // AssetPipelinePlan looks up the same path to set bundledNexoItems. For example, plugin id
    // "demo" gives "nexo/demo.yml".
    return "nexo/" + pluginId + ".yml";
  }

  static void publish(JavaPlugin plugin) {
    if (Bukkit.getPluginManager().getPlugin("Nexo") == null) {
      return;
    }

    String pluginId = plugin.getName().toLowerCase(Locale.ROOT);
    String resourcePath = bundledResourcePath(pluginId);
    Logger logger = plugin.getLogger();

    try (InputStream in = plugin.getResource(resourcePath)) {
      if (in == null) {
        return;
      }
      byte[] bytes = in.readAllBytes();
      Path pluginsFolder = plugin.getServer().getPluginsFolder().toPath();
      Path renlazaItemsDir = NexoWorkspace.itemsRenlaza(pluginsFolder);
      Path target = renlazaItemsDir.resolve(pluginId + ".yml");
      Files.createDirectories(target.getParent());
      // The parent of the itemsRenlaza folder is taken as the Nexo items root that is checked for
      // conflicting ids.
      Path nexoItemsDir = renlazaItemsDir.getParent();
      NexoItemIdGuard.resolveConflicts(
          logger,
          nexoItemsDir,
          target,
          NexoItemIdGuard.topLevelIds(new String(bytes, StandardCharsets.UTF_8)),
          plugin.getName());
      // Replaces any earlier copy on every publish, after conflicts were handled.
      Files.write(target, bytes);
      logger.info("[Assets] Published bundled Nexo items to " + target);
    } catch (IOException e) {
      // Failures are logged rather than thrown, so a failed publish does not stop the caller.
      logger.log(Level.WARNING, "[Assets] Failed to publish bundled Nexo items from " + resourcePath, e);
    }
  }
}
