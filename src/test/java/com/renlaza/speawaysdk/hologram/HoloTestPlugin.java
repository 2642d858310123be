package com.renlaza.speawaysdk.hologram;

import com.renlaza.speawaysdk.hologram.config.HologramConfig;

import org.bukkit.plugin.java.JavaPlugin;

/** A consumer plugin that runs the hologram platform in its own data folder. */
public class HoloTestPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        HologramPlatform.bootstrap(this, getDataFolder().toPath(), new HologramConfig());
    }

    @Override
    public void onDisable() {
        HologramPlatform.shutdown();
    }
}
