package com.renlaza.speawaysdk.assets;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** The zip entries a built pack must hold, given which injector steps ran. */
final class PackEntryValidator {

    private PackEntryValidator() {
    }

    /**
     * Empty when the injector did not run (the publisher then only checks pack.mcmeta and assets/).
     * Otherwise the background texture when Gizmo is ready and the screen textures when screens were
     * injected; item textures are never required.
     */
    static List<String> collect(AssetPipelinePlan plan, AssetManifest manifest, JavaPlugin plugin, String pluginId) {
        List<String> entries = new ArrayList<>();
        if (!plan.runPackInjector()) {
            return entries;
        }
        String background = "assets/minecraft/textures/" + pluginId + "/background.png";
        for (String entry : NexoPackPublisher.requiredPackZipEntryPaths(pluginId, manifest)) {
            if (entry.equals(background) ? plan.gizmoReady() : plan.injectScreens()) {
                entries.add(entry);
            }
        }
        return entries;
    }
}
