/*
 * Writes and reads tags in an entity's persistent data container, so a display or hitbox can later
 * be traced back to its hologram, line, viewer and zone. The keys are namespaced by the plugin
 * passed in, so the reads see only tags written under the same plugin. Each read gives empty or
 * null when its tag is absent.
 */
package com.renlaza.speawaysdk.hologram.core;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Marks hologram entities in their persistent data: hologram id, line index (-1 for a hitbox),
 * owning viewer and, for zone hitboxes, the zone id.
 */
public final class HologramEntityTags {

    private final NamespacedKey hologramKey;
    private final NamespacedKey lineKey;
    private final NamespacedKey ownerKey;
    private final NamespacedKey zoneKey;

    public HologramEntityTags(@NotNull Plugin plugin) {
        // The key names are fixed strings, and tags written earlier are read back only through
        // these same names.
        this.hologramKey = new NamespacedKey(plugin, "hologram_id");
        this.lineKey = new NamespacedKey(plugin, "hologram_line");
        this.ownerKey = new NamespacedKey(plugin, "hologram_owner");
        this.zoneKey = new NamespacedKey(plugin, "hologram_zone");
    }

    /**
     * Overwrites earlier values under the same keys. The owner is stored as its UUID string and
     * parsed back by readOwnerUuid.
     */
    public void write(@NotNull Entity entity, @NotNull String hologramId, int lineIndex, @NotNull UUID owner) {
        PersistentDataContainer data = entity.getPersistentDataContainer();
        data.set(hologramKey, PersistentDataType.STRING, hologramId);
        data.set(lineKey, PersistentDataType.INTEGER, lineIndex);
        data.set(ownerKey, PersistentDataType.STRING, owner.toString());
    }

    /**
     * Adds the zone tag after the common three. The four-argument write never removes a zone tag
     * that is already there.
     */
    public void write(@NotNull Entity entity, @NotNull String hologramId, int lineIndex, @NotNull UUID owner,
                      @NotNull String zoneId) {
        write(entity, hologramId, lineIndex, owner);
        entity.getPersistentDataContainer().set(zoneKey, PersistentDataType.STRING, zoneId);
    }

    public @NotNull Optional<String> readHologramId(@NotNull Entity entity) {
        return Optional.ofNullable(entity.getPersistentDataContainer().get(hologramKey, PersistentDataType.STRING));
    }

    /** Null when the tag is missing or not a UUID. */
    public @Nullable UUID readOwnerUuid(@NotNull Entity entity) {
        String raw = entity.getPersistentDataContainer().get(ownerKey, PersistentDataType.STRING);
        if (raw == null) {
            return null;
        }
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A stored -1 for a hitbox comes back as Optional.of(-1); empty means there is no line tag.
     */
    public @NotNull Optional<Integer> readLineIndex(@NotNull Entity entity) {
        return Optional.ofNullable(entity.getPersistentDataContainer().get(lineKey, PersistentDataType.INTEGER));
    }

    public @NotNull Optional<String> readZoneId(@NotNull Entity entity) {
        return Optional.ofNullable(entity.getPersistentDataContainer().get(zoneKey, PersistentDataType.STRING));
    }
}
