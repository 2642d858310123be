// Stand-in for the Paper API type org.bukkit.plugin.java.JavaPlugin: a plugin main class, set up by the stand-in server's loader.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import standin.paper.PluginInit;

public abstract class JavaPlugin implements Plugin {

    private final Server server;
    private final PluginDescriptionFile description;
    private final File file;
    private final File dataFolder;
    private final ClassLoader classLoader;
    private final Logger logger;
    private boolean enabled;
    private FileConfiguration config;

    protected JavaPlugin() {
        // Bukkit's constructor instead requires a plugin class loader and throws when the class is
        // loaded otherwise.
        PluginInit init = PluginInit.take();
        this.server = init.server();
        this.description = init.description();
        this.file = init.file();
        this.dataFolder = init.dataFolder();
        this.classLoader = init.classLoader();
        this.logger = init.logger();
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    /** Called by the plugin manager: runs onEnable or onDisable when the state changes. */
    public final void setEnabled(boolean enabled) {
        // Public here, while Bukkit's setEnabled is protected.
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }

    @Override
    public final PluginMeta getPluginMeta() {
        return description;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    protected File getFile() {
        return file;
    }

    @Override
    public InputStream getResource(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException("Filename cannot be null");
        }
        try {
            URL url = classLoader.getResource(filename);
            if (url == null) {
                return null;
            }
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** The data folder's config.yml (empty when there is none), read on first use. */
    public FileConfiguration getConfig() {
        // Only the data folder file is read; Bukkit also sets the jar's config.yml as defaults.
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    /**
     * The plugin whose class loader defined {@code clazz}; with several plugins on one loader (plugins
     * loaded from the class path), the first one loaded.
     */
    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        // Scans the plugin manager's plugins by class loader; Bukkit instead requires a plugin
        // class loader and takes the plugin from it.
        ClassLoader loader = clazz.getClassLoader();
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            if (plugin instanceof JavaPlugin java && java.classLoader == loader) {
                return java;
            }
        }
        throw new IllegalArgumentException(clazz + " is not provided by any plugin class loader");
    }

    @Override
    public String toString() {
        return description.getFullName();
    }
}
