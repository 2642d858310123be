package com.renlaza.speawaysdk.nexo;

import com.renlaza.speawaysdk.resourcepack.impl.PluginResourcePackLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/**
 * Lists PNGs bundled in a plugin jar.
 */
public final class JarPngScanner {

    private JarPngScanner() {
    }

    /**
     * Sorted stems of the PNGs directly under the jar prefix ("Menu.PNG" gives "Menu"); files in
     * sub-folders are skipped. An unreadable jar gives an empty list.
     */
    public static List<String> listPngStems(Plugin plugin, String jarResourcePrefix) {
        List<String> stems = new ArrayList<>();
        try {
            for (String name : PluginResourcePackLoader.readFiles(plugin, jarResourcePrefix).keySet()) {
                if (!name.contains("/") && name.toLowerCase(Locale.ROOT).endsWith(".png") && name.length() > 4) {
                    stems.add(name.substring(0, name.length() - 4));
                }
            }
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Failed to list PNGs under " + jarResourcePrefix, e);
        }
        stems.sort(null);
        return stems;
    }
}
