/*
 * Shows a text hologram as a separate set of display entities for each player, stored by player id
 * in viewerEntities. Every spawned display is marked non-persistent, so it is not saved with the
 * world. showTo replaces a player's copy through an asynchronous DisplayEntitySpawner call, and
 * hideFrom and remove kill entities. The constructor adds every instance to the static LIVE set,
 * which hideAllFrom walks on join to hide other players' copies from the newcomer; an instance
 * leaves LIVE only through remove.
 */
package com.renlaza.speawaysdk.hologram;

import com.renlaza.speawaysdk.hologram.content.HologramPageImpl;
import com.renlaza.speawaysdk.hologram.core.DisplayEntitySpawner;
import com.renlaza.speawaysdk.hologram.core.HologramEntity;
import com.renlaza.speawaysdk.hologram.core.HologramEntityTags;
import com.renlaza.speawaysdk.hologram.core.HologramTransform;
import com.renlaza.speawaysdk.hologram.placeholder.PlaceholderResolver;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Lightweight per-viewer text hologram with non-persistent display entities.
 */
public final class EmbeddedTextHologram {

    /** Holograms not yet removed, so players joining later can be kept from seeing their entities. */
    private static final Set<EmbeddedTextHologram> LIVE = ConcurrentHashMap.newKeySet();

    private final Plugin plugin;
    private final String id;
    private final HologramPageImpl page;
    private final HologramTransform transform;
    private final int lineWidth;
    private final DisplayEntitySpawner spawner;
    /**
     * A concurrent map, because the spawn callback writes to it from wherever the spawn future
     * completes.
     */
    private final Map<UUID, HologramEntity> viewerEntities = new ConcurrentHashMap<>();
    /**
     * volatile so a spawn callback that finishes after remove() sees the flag and kills its
     * entities instead of storing them.
     */
    private volatile boolean removed;

    EmbeddedTextHologram(@NotNull Plugin plugin,
                         @NotNull String id,
                         @NotNull HologramPageImpl page,
                         @NotNull HologramTransform transform,
                         int lineWidth) {
        this.plugin = plugin;
        this.id = id;
        this.page = page;
        this.transform = transform;
        this.lineWidth = lineWidth;
        this.spawner = new DisplayEntitySpawner(plugin, new HologramEntityTags(plugin), new PlaceholderResolver());
        LIVE.add(this);
    }

    /**
     * Hides every viewer's entities of every live embedded hologram from a player who joined after
     * they were spawned (spawning hides them only from players online then).
     */
    public static void hideAllFrom(@NotNull Player joiner) {
        for (EmbeddedTextHologram hologram : LIVE) {
            for (Map.Entry<UUID, HologramEntity> entry : hologram.viewerEntities.entrySet()) {
                // The joiner's own entry is skipped, so they keep seeing their own copy.
                if (!entry.getKey().equals(joiner.getUniqueId())) {
                    for (Display display : entry.getValue().asMap().values()) {
                        joiner.hideEntity(hologram.plugin, display);
                    }
                }
            }
        }
    }

    @NotNull
    public static EmbeddedTextHologramBuilder create(@NotNull Plugin plugin, @NotNull String id) {
        return EmbeddedTextHologramBuilder.create(plugin, id);
    }

    @NotNull
    public String id() {
        return id;
    }

    public void showTo(@NotNull Player player) {
        // Hiding first makes showTo a replace, so calling it twice does not leave already stored
        // entities behind; a spawn that lands after another for the same player kills the
        // stored one.
        hideFrom(player);
        spawner.spawnFor(player, id, page, transform, null)
                .thenAccept(entity -> {
                    // Storing an entity for a player who left, or for a removed hologram, would
                    // leave it in the map with nothing to kill it, so it is killed at once.
                    if (removed || !player.isOnline()) {
                        entity.killAll();
                        return;
                    }
                    markNonPersistent(entity);
                    applyLineWidth(entity);
                    // put returns an entry stored after hideFrom ran. For example, call A hides,
                    // call B hides, A's spawn stores its entity, then B's spawn stores and kills
                    // A's.
                    HologramEntity replaced = viewerEntities.put(player.getUniqueId(), entity);
                    if (replaced != null) {
                        replaced.killAll();
                    }
                })
                .exceptionally(ex -> {
                    // Failures are only logged; hideFrom has already dropped the player's earlier
                    // copy, so they see none.
                    plugin.getLogger().warning(
                            "Failed to show embedded hologram '" + id + "': " + ex.getMessage());
                    return null;
                });
    }

    public void hideFrom(@NotNull Player player) {
        HologramEntity existing = viewerEntities.remove(player.getUniqueId());
        if (existing != null) {
            existing.killAll();
        }
    }

    public void showToWorld(@NotNull World world) {
        for (Player player : world.getPlayers()) {
            showTo(player);
        }
    }

    public void remove() {
        // The flag is set first, so spawns still in flight kill their result instead of adding it
        // after the map is cleared.
        removed = true;
        LIVE.remove(this);
        for (HologramEntity entity : viewerEntities.values()) {
            entity.killAll();
        }
        viewerEntities.clear();
    }

    private static void markNonPersistent(@NotNull HologramEntity entity) {
        for (Display display : entity.asMap().values()) {
            display.setPersistent(false);
        }
    }

    private void applyLineWidth(@NotNull HologramEntity entity) {
        // A zero or negative width leaves each display's own width unchanged.
        if (lineWidth <= 0) {
            return;
        }
        for (Display display : entity.asMap().values()) {
            if (display instanceof TextDisplay textDisplay) {
                textDisplay.setLineWidth(lineWidth);
            }
        }
    }
}
