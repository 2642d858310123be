// Stand-in for the ItemsAdder plugin's main class: loaded from its jar, it puts the dev.lone.itemsadder.api stand-ins on the server.
package standin.itemsadder;

import org.bukkit.plugin.java.JavaPlugin;

public final class ItemsAdderStandIn extends JavaPlugin {
}
