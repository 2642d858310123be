// Stand-in for the PlaceholderAPI plugin's main class: enabling it makes PlaceholderAPI "present"; disabling drops its expansions.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public final class PlaceholderAPIPlugin extends JavaPlugin {

    @Override
    public void onDisable() {
        PlaceholderAPI.unregisterAll();
    }
}
