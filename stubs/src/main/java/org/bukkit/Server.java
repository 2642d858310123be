// Stand-in for the Paper API type org.bukkit.Server: only the members the project (and triumph-gui, XSeries, configlib) call.
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    String getBukkitVersion();

    Logger getLogger();

    PluginManager getPluginManager();

    /** Paper: the folder holding the plugin jars and their data folders. */
    java.io.File getPluginsFolder();

    /** The port the server listens on (server.properties {@code server-port}). */
    int getPort();

    /** The folder holding the worlds (the server root). */
    java.io.File getWorldContainer();

    BukkitScheduler getScheduler();

    Messenger getMessenger();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID id);

    /** The online player whose name starts with {@code name} (ignoring case), the exact match first. */
    Player getPlayer(String name);

    ConsoleCommandSender getConsoleSender();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    List<World> getWorlds();

    World getWorld(String name);

    boolean isPrimaryThread();

    /** Loads the named world, or creates it when absent; main thread only. */
    World createWorld(WorldCreator creator);

    /** Parses {@code namespace:key[property=value,...]}; IllegalArgumentException when malformed. */
    org.bukkit.block.data.BlockData createBlockData(String data);

    PlayerProfile createProfile(UUID uuid, String name);

    Inventory createInventory(InventoryHolder owner, int size, String title);
}
