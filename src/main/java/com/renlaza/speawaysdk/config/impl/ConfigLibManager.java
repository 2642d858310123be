package com.renlaza.speawaysdk.config.impl;

import java.nio.file.Path;

import de.exlll.configlib.NameFormatters;
import de.exlll.configlib.YamlConfigurationProperties;
import de.exlll.configlib.YamlConfigurations;

/**
 * Loads one configlib type (a record or a {@code @Configuration} class) from one YAML file. The
 * type is not bound to {@link com.renlaza.speawaysdk.config.PluginConfig} so records such as
 * SkinConfig and HologramConfig fit too.
 */
public final class ConfigLibManager<T> {

    /**
     * Same properties as the other configlib users (assets): kebab-case keys, parent folders made
     * on a fresh data folder.
     */
    private static final YamlConfigurationProperties YAML_PROPERTIES =
            YamlConfigurationProperties.newBuilder()
                    .createParentDirectories(true)
                    .setNameFormatter(NameFormatters.LOWER_KEBAB_CASE)
                    .build();

    private final Class<T> type;
    private final Path file;

    public ConfigLibManager(Class<T> type, Path file) {
        this.type = type;
        this.file = file;
    }

    /**
     * Writes the defaults when the file is missing; otherwise reads it and writes it back, so keys
     * added since the file was made appear with their defaults.
     */
    public T load() {
        return YamlConfigurations.update(file, type, YAML_PROPERTIES);
    }
}
