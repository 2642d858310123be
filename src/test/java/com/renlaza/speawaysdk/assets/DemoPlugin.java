package com.renlaza.speawaysdk.assets;

import org.bukkit.plugin.java.JavaPlugin;

/** A consumer plugin that runs the asset pipeline on each enable. */
public class DemoPlugin extends JavaPlugin {

    AssetManifest manifest;

    @Override
    public void onEnable() {
        manifest = AssetBootstrap.run(this);
    }
}
