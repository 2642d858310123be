// Stand-in for the Paper API type org.bukkit.plugin.PluginDescriptionFile: a parsed plugin.yml (name, main, version, depend, softdepend).
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile implements PluginMeta {

    private final String name;
    private final String main;
    private final String version;
    private final List<String> depend;
    private final List<String> softDepend;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Object loaded;
        try {
            loaded = new Yaml().load(stream);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException("plugin.yml is not valid YAML: " + e.getMessage());
        }
        if (!(loaded instanceof Map<?, ?> map)) {
            throw new InvalidDescriptionException("plugin.yml is not a map");
        }
        this.name = required(map, "name");
        this.main = required(map, "main");
        // Spaces stay in the name, unlike Bukkit, which turns them into underscores.
        if (!name.matches("[A-Za-z0-9 _.-]+")) {
            throw new InvalidDescriptionException("name '" + name + "' contains invalid characters");
        }
        // A missing version gives "", unlike Bukkit, which rejects the file.
        this.version = String.valueOf(map.containsKey("version") ? map.get("version") : "");
        this.depend = strings(map.get("depend"));
        this.softDepend = strings(map.get("softdepend"));
    }

    private static String required(Map<?, ?> map, String key) throws InvalidDescriptionException {
        Object value = map.get(key);
        if (value == null) {
            throw new InvalidDescriptionException(key + " is not defined");
        }
        return String.valueOf(value);
    }

    /**
     * A lone non-list value becomes a one-entry list; Bukkit rejects it as the wrong type.
     */
    private static List<String> strings(Object value) {
        List<String> out = new ArrayList<>();
        if (value instanceof List<?> list) {
            list.forEach(item -> out.add(String.valueOf(item)));
        } else if (value != null) {
            out.add(String.valueOf(value));
        }
        return List.copyOf(out);
    }

    @Override
    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
