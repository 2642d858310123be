package com.renlaza.speawaysdk.schematic;

import com.renlaza.speawaysdk.schematic.impl.FAWESchematicLoader;
import com.renlaza.speawaysdk.schematic.impl.NativeSchematicLoader;

import org.bukkit.plugin.Plugin;

/**
 * Factory for creating {@link SchematicLoader} instances based on runtime detection.
 *
 * <p>Selection logic:
 * <ol>
 *   <li>If FAWE is detected on the server &rarr;  {@link FAWESchematicLoader}.</li>
 *   <li>Otherwise &rarr; Native schematic parser.</li>
 * </ol>
 */
public final class SchematicLoaders {

    private SchematicLoaders() {}

    /**
     * Creates the most capable schematic loader available.
     *
     * @param plugin the owning plugin
     * @return the best loader for the current environment
     */
    public static SchematicLoader createDefault(Plugin plugin) {
        // Detection runs on every call, so the result reflects what is loaded at that moment.
        if (FAWESchematicLoader.isFaweAvailable()) {
            return new FAWESchematicLoader(plugin);
        }
        return new NativeSchematicLoader(plugin);
    }

    /**
     * Creates a native-only loader (bypass FAWE usage).
     *
     * @param plugin the owning plugin
     * @return a native loader
     */
    public static SchematicLoader createNativeOnly(Plugin plugin) {
        // This ignores FAWE even when it is installed, for callers that need the native parser.
        return new NativeSchematicLoader(plugin);
    }
}
