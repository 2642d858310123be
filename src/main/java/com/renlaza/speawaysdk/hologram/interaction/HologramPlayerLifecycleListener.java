/*
 * Keeps hologram views in step with players joining and leaving. A join hides every existing
 * hologram entity from the newcomer before the distance tracker rescans them. A quit tears down
 * that player's hover state, views and line animations.
 */
package com.renlaza.speawaysdk.hologram.interaction;

import com.renlaza.speawaysdk.hologram.EmbeddedTextHologram;
import com.renlaza.speawaysdk.hologram.animation.AnimationManager;
import com.renlaza.speawaysdk.hologram.impl.HologramImpl;
import com.renlaza.speawaysdk.hologram.impl.HologramRegistryImpl;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jetbrains.annotations.NotNull;

/**
 * A joining player is kept from seeing every existing per-player entity (embedded holograms too)
 * and gets the views in range; a leaving player's views, hover state and line animations are
 * removed.
 */
public final class HologramPlayerLifecycleListener implements Listener {

    private final HologramRegistryImpl registry;

    public HologramPlayerLifecycleListener(@NotNull HologramRegistryImpl registry) {
        this.registry = registry;
    }

    /**
     * MONITOR priority runs after all other handlers of the event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        for (HologramImpl hologram : registry.getHologramImpls()) {
            hologram.hideEntitiesFrom(player);
        }
        EmbeddedTextHologram.hideAllFrom(player);
        // Comes after the hiding above, so the rescan starts from a player who sees no hologram
        // entity.
        registry.distanceTracker().rescanPlayer(player);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Hover state is cleared before the views go, so no hover target refers to a removed view.
        registry.hoverEffectTracker().clearPlayer(uuid);
        for (HologramImpl hologram : registry.getHologramImpls()) {
            hologram.despawnView(uuid);
        }
        AnimationManager.getInstance().cancelForViewer(uuid);
    }
}
