/*
 * Static helpers that remove hologram-related entities directly from the worlds. One pass removes
 * every entity with a readable hologram id in all loaded worlds. Another removes, inside a box
 * around an origin, only entities tagged with a given hologram id and owner. A third removes
 * untagged TextDisplays in such a box whose text and scale match isLegacyOrphanBar. Reading the
 * tags is left to HologramEntityTags.
 */
package com.renlaza.speawaysdk.hologram.core;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TextDisplay;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Removes orphaned or duplicate hologram display entities.
 */
public final class HologramEntityCleanup {

    /**
     * No instances; every member is static.
     */
    private HologramEntityCleanup() {
    }

    /**
     * Removes every entity carrying a hologram id tag from every loaded world.
     */
    public static void purgeOrphanTaggedDisplays(
            @NotNull Plugin plugin,
            @NotNull HologramEntityTags tags
    ) {
        // Counted only so that a log line is written when at least one entity was removed.
        int removed = 0;
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                // Any entity with an id tag is removed, whatever its owner and whether a live view
                // still uses it.
                if (tags.readHologramId(entity).isEmpty()) {
                    continue;
                }
                entity.remove();
                removed++;
            }
        }
        if (removed > 0) {
            plugin.getLogger().info("Removed " + removed + " orphaned hologram display entities.");
        }
    }

    /**
     * Removes tagged entities for one hologram and player near {@code origin}.
     */
    public static void purgeViewDisplays(
            @NotNull HologramEntityTags tags,
            @NotNull String hologramId,
            @NotNull UUID playerUuid,
            @NotNull Location origin,
            double radius
    ) {
        World world = origin.getWorld();
        if (world == null) {
            return;
        }
        // The same radius is used on all three axes, so radius 16 searches a 32 by 32 by 32 box
        // centred on origin.
        for (Entity entity : world.getNearbyEntities(origin, radius, radius, radius)) {
            Optional<String> id = tags.readHologramId(entity);
            if (id.isEmpty() || !hologramId.equals(id.get())) {
                continue;
            }
            UUID ownerUuid = tags.readOwnerUuid(entity);
            // Entities that carry the right hologram id but no readable owner are left in place.
            if (ownerUuid == null || !ownerUuid.equals(playerUuid)) {
                continue;
            }
            entity.remove();
        }
    }

    /**
     * Removes untagged legacy slider bar text displays near {@code origin}, except those in
     * {@code keep}.
     */
    public static void purgeLegacySliderBarsNear(
            @NotNull Location origin,
            double radius,
            @Nullable Set<Display> keep
    ) {
        World world = origin.getWorld();
        if (world == null) {
            return;
        }
        // A null keep set is treated as empty.
        Set<Display> protectedDisplays = keep != null ? keep : Set.of();
        for (Entity entity : world.getNearbyEntities(origin, radius, radius, radius)) {
            if (!(entity instanceof TextDisplay display)) {
                continue;
            }
            // Tagged displays belong to hologram views, such as a separator line of a live stack.
            if (protectedDisplays.contains(entity) || !entity.getPersistentDataContainer().isEmpty()) {
                continue;
            }
            if (isLegacyOrphanBar(display)) {
                display.remove();
            }
        }
    }

    static boolean isLegacyOrphanBar(@NotNull TextDisplay display) {
        // Text is reduced to plain characters and trimmed; a display with blank text is never
        // treated as a bar.
        String text = PlainTextComponentSerializer.plainText()
                .serialize(display.text()).strip();
        if (text.isEmpty()) {
            return false;
        }
        Vector3f scale = display.getTransformation().getScale();
        float sx = scale.x();
        float sy = scale.y();
        if (text.equals("\u2588") && sy > 0f && sy <= 0.12f && sx >= 0.4f && sx <= 2.5f) {
            return true;
        }
        // Second shape: two or more characters, each one of the three listed, with both scales at
        // most 2.5. A one-character text that failed the first test cannot match here.
        return text.length() > 1 && text.chars().allMatch(c -> c == '\u2588' || c == '\u2500' || c == '\u25AC') && sx <= 2.5f && sy <= 2.5f;
    }
}
