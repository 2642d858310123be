/*
 * Holds the entities of one spawned hologram stack: one Display per line index, an optional click
 * hitbox, and Interaction hitboxes keyed by zone id. Callers fill it through put and the setters
 * and read it through get, asMap and the hitbox accessors. killAll removes every still-valid
 * entity and empties all three slots. hideFromOthers hides every held entity from each online
 * player except the owner.
 */
package com.renlaza.speawaysdk.hologram.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HologramEntity {

    /**
     * Keyed by line index. Calling put with an index that is already present replaces the entry
     * without removing the earlier Display from the world.
     */
    private final Map<Integer, Display> lineEntities = new HashMap<>();
    private final Map<String, Interaction> zoneHitboxes = new HashMap<>();

    @Nullable
    private Interaction clickHitbox;

    public void put(int lineIndex, @NotNull Display display) {
        lineEntities.put(lineIndex, display);
    }

    public void setClickHitbox(@Nullable Interaction interaction) {
        clickHitbox = interaction;
    }

    @Nullable
    public Interaction clickHitbox() {
        return clickHitbox;
    }

    /**
     * A null interaction removes the zone's entry instead of storing null, so this setter never
     * leaves a null value in the map.
     */
    public void setZoneHitbox(@NotNull String zoneId, @Nullable Interaction interaction) {
        if (interaction == null) {
            zoneHitboxes.remove(zoneId);
        } else {
            zoneHitboxes.put(zoneId, interaction);
        }
    }

    @Nullable
    public Interaction zoneHitbox(@NotNull String zoneId) {
        return zoneHitboxes.get(zoneId);
    }

    @NotNull
    public Map<String, Interaction> zoneHitboxes() {
        // Read-only view over the live map, so later changes through setZoneHitbox show up in it.
        return Collections.unmodifiableMap(zoneHitboxes);
    }

    @NotNull
    public Display get(int lineIndex) {
        Display display = lineEntities.get(lineIndex);
        if (display == null) {
            throw new IllegalStateException("Missing display for line " + lineIndex);
        }
        return display;
    }

    @NotNull
    public Map<Integer, Display> asMap() {
        return Collections.unmodifiableMap(lineEntities);
    }

    /**
     * Only line displays count here; a holder with just hitboxes still reports empty.
     */
    public boolean isEmpty() {
        return lineEntities.isEmpty();
    }

    public void killAll() {
        for (Display display : lineEntities.values()) {
            // isValid skips entities that were already removed, so killAll can be called again on
            // the same holder without trying to remove them twice.
            if (display.isValid()) {
                display.remove();
            }
        }
        lineEntities.clear();
        if (clickHitbox != null && clickHitbox.isValid()) {
            clickHitbox.remove();
        }
        clickHitbox = null;
        for (Interaction interaction : zoneHitboxes.values()) {
            if (interaction != null && interaction.isValid()) {
                interaction.remove();
            }
        }
        zoneHitboxes.clear();
    }

    public void hideFromOthers(@NotNull Player owner, @NotNull Plugin plugin) {
        for (Display display : lineEntities.values()) {
            hideFromOthers(display, owner, plugin);
        }
        if (clickHitbox != null) {
            hideFromOthers(clickHitbox, owner, plugin);
        }
        for (Interaction interaction : zoneHitboxes.values()) {
            if (interaction != null) {
                hideFromOthers(interaction, owner, plugin);
            }
        }
    }

    /**
     * Covers only players online at the moment of the call; a player who joins later is not hidden
     * by this loop.
     */
    public static void hideFromOthers(@NotNull Entity entity, @NotNull Player owner, @NotNull Plugin plugin) {
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (!online.getUniqueId().equals(owner.getUniqueId())) {
                online.hideEntity(plugin, entity);
            }
        }
    }
}
