// Stand-in for the Paper API type org.bukkit.configuration.file.YamlConfiguration: a FileConfiguration in YAML (snakeyaml).
package org.bukkit.configuration.file;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        return map.isEmpty() ? "" : new Yaml(options).dump(toMap());
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object root;
        try {
            // This is a plain snakeyaml load. Maps with Bukkit's "==" key stay plain maps, so they
            // become sections here. Bukkit's own constructor turns them back into
            // ConfigurationSerializable objects.
            root = new Yaml().load(contents);
        } catch (RuntimeException e) {
            throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e);
        }
        if (root != null && !(root instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.", null);
        }
        map.clear();
        if (root != null) {
            load((Map<?, ?>) root);
        }
    }

    /** Reads the file; a missing file gives an empty configuration, an unreadable one is logged too. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) {
            return config;
        }
        try {
            config.load(file);
        } catch (Exception e) {
            java.util.logging.Logger logger = Bukkit.getServer() != null ? Bukkit.getLogger()
                    : java.util.logging.Logger.getLogger("Bukkit");
            logger.log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }
}
