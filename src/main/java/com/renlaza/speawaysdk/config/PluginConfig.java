package com.renlaza.speawaysdk.config;

/**
 * Marks a settings type that {@link com.renlaza.speawaysdk.config.impl.ConfigLibManager} loads from a
 * YAML file with configlib. Any member added here must be a default method.
 */
public interface PluginConfig {
}
