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
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    String getName();

    String getVersion();

    String getBukkitVersion();

    Logger getLogger();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Messenger getMessenger();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID id);

    /** The online player whose name starts with {@code name} (ignoring case), the exact match first. */
    Player getPlayer(String name);

    Player getPlayerExact(String name);

    ConsoleCommandSender getConsoleSender();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    List<World> getWorlds();

    World getWorld(String name);

    World getWorld(UUID uid);

    boolean isPrimaryThread();

    PlayerProfile createProfile(UUID uuid, String name);
}
