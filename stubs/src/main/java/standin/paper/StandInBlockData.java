// Stand-in runtime (Paper server): a block state parsed from "namespace:key[property=value,...]".
package standin.paper;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import org.bukkit.block.data.BlockData;

public final class StandInBlockData implements BlockData {

    private static final Pattern KEY = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");
    private static final Pattern PROPERTY = Pattern.compile("[a-z0-9_]+");
    private static final Pattern VALUE = Pattern.compile("[a-z0-9_-]+");

    private final String key;
    private final Map<String, String> properties;

    private StandInBlockData(String key, Map<String, String> properties) {
        this.key = key;
        this.properties = properties;
    }

    /** Parses a state string as Bukkit.createBlockData does; a missing namespace means minecraft. */
    public static StandInBlockData parse(String state) {
        if (state == null || state.isBlank()) {
            throw new IllegalArgumentException("Could not parse data: " + state);
        }
        String text = state.trim().toLowerCase(Locale.ROOT);
        int open = text.indexOf('[');
        String key = open < 0 ? text : text.substring(0, open);
        if (!key.contains(":")) {
            key = "minecraft:" + key;
        }
        // Any key that is well formed is accepted here, and at the loop below any property name
        // and value, whereas Paper rejects a block type or a property the game does not know.
        if (!KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("Could not parse data: " + state);
        }
        Map<String, String> properties = new TreeMap<>();
        if (open >= 0) {
            if (!text.endsWith("]")) {
                throw new IllegalArgumentException("Could not parse data: " + state);
            }
            String body = text.substring(open + 1, text.length() - 1);
            for (String pair : body.isEmpty() ? new String[0] : body.split(",")) {
                String[] parts = pair.split("=", -1);
                if (parts.length != 2 || !PROPERTY.matcher(parts[0]).matches() || !VALUE.matcher(parts[1]).matches()
                        || properties.put(parts[0], parts[1]) != null) {
                    throw new IllegalArgumentException("Could not parse data: " + state);
                }
            }
        }
        return new StandInBlockData(key, properties);
    }

    @Override
    public String getAsString() {
        if (properties.isEmpty()) {
            return key;
        }
        // Only the properties given in the parsed string are written, in name order, whereas
        // Paper's getAsString lists every property of the block state, defaults included.
        StringBuilder out = new StringBuilder(key).append('[');
        properties.forEach((name, value) -> out.append(name).append('=').append(value).append(','));
        out.setCharAt(out.length() - 1, ']');
        return out.toString();
    }

    /** The namespaced key without properties, e.g. minecraft:oak_stairs. */
    public String key() {
        return key;
    }

    @Override
    public BlockData clone() {
        return new StandInBlockData(key, new TreeMap<>(properties));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInBlockData data && data.getAsString().equals(getAsString());
    }

    @Override
    public int hashCode() {
        return getAsString().hashCode();
    }

    @Override
    public String toString() {
        return "StandInBlockData{" + getAsString() + "}";
    }
}
