package com.renlaza.speawaysdk.skin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;

/**
 * Saves each joining player's own skin (source SESSION). The capture runs one tick after the join,
 * once other plugins' join handlers (e.g. a skin plugin) have set the profile the player shows.
 */
public final class SessionProfileCaptureListener implements Listener {

    private final Plugin plugin;
    private final SkinTextureResolver resolver;

    public SessionProfileCaptureListener(Plugin plugin, SkinTextureResolver resolver) {
        this.plugin = plugin;
        this.resolver = resolver;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        var player = event.getPlayer();
        plugin.getServer().getScheduler().runTask(plugin, () -> resolver.captureFromPlayerAsync(player));
    }
}
