package com.renlaza.speawaysdk.hologram.legacy;

import org.bukkit.plugin.java.JavaPlugin;

/** Stands for an older RenlazaSDK whose data folder still holds holograms/. */
public class LegacySdkPlugin extends JavaPlugin {
}
