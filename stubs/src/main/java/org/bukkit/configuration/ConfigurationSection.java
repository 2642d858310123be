// Stand-in for the Paper API type org.bukkit.configuration.ConfigurationSection: only the members the project calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** A tree of values addressed by '.'-separated paths ("bounds.min-x"). */
public interface ConfigurationSection {

    /** Keys of this section; with {@code deep}, full paths of every nested key too. */
    Set<String> getKeys(boolean deep);

    boolean contains(String path);

    Object get(String path);

    Object get(String path, Object def);

    /** Sets a value; null removes it. Missing parent sections are created. */
    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    ConfigurationSection getConfigurationSection(String path);

    boolean isConfigurationSection(String path);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    long getLong(String path);

    long getLong(String path, long def);

    double getDouble(String path);

    double getDouble(String path, double def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    List<?> getList(String path);

    List<String> getStringList(String path);

    List<Integer> getIntegerList(String path);

    /** Key (or, with {@code deep}, path) to value; nested sections appear as sections. */
    Map<String, Object> getValues(boolean deep);

    List<Map<?, ?>> getMapList(String path);
}
