// Stand-in runtime (Paper server): what the loader hands a JavaPlugin while its constructor runs.
package standin.paper;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

/** Set by the loader on the constructing thread right before the main class is instantiated. */
public record PluginInit(Server server, PluginDescriptionFile description, File file, File dataFolder,
                         ClassLoader classLoader, Logger logger) {

    private static final ThreadLocal<PluginInit> PENDING = new ThreadLocal<>();

    static void offer(PluginInit init) {
        PENDING.set(init);
    }

    /** The pending init for a JavaPlugin constructor; throws when no stand-in loader is constructing a plugin. */
    public static PluginInit take() {
        PluginInit init = PENDING.get();
        PENDING.remove();
        if (init == null) {
            throw new IllegalStateException("JavaPlugin requires to be created by the stand-in server's plugin loader");
        }
        return init;
    }
}
