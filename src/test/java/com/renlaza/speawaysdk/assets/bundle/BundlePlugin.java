package com.renlaza.speawaysdk.assets.bundle;

import com.renlaza.speawaysdk.assets.AssetBootstrap;

import org.bukkit.plugin.java.JavaPlugin;

/** A consumer plugin shipping its own Nexo items (nexo/bundle.yml). */
public class BundlePlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        AssetBootstrap.run(this);
    }
}
