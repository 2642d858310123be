// Stand-in for the Paper API type org.bukkit.plugin.Plugin: only the members the project (and triumph-gui) call.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin {

    String getName();

    Logger getLogger();

    File getDataFolder();

    Server getServer();

    boolean isEnabled();

    InputStream getResource(String filename);

    PluginMeta getPluginMeta();

    PluginDescriptionFile getDescription();

    void onLoad();

    void onEnable();

    void onDisable();
}
