package com.renlaza.speawaysdk.command.impl;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.plugin.Plugin;

/**
 * Hides namespaced duplicates such as {@code minecraft:tp} or {@code plugin:cmd} from the command
 * list a player receives, so tab-complete only offers the plain labels.
 */
public final class NamespacedCommandSendFilter implements Listener {

    /** Takes the owning plugin as RenlazaSDK registers it; the filter itself needs nothing from it. */
    public NamespacedCommandSendFilter(Plugin plugin) {
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCommandSend(PlayerCommandSendEvent event) {
        event.getCommands().removeIf(label -> label.indexOf(':') >= 0);
    }
}
