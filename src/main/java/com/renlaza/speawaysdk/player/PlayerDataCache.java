package com.renlaza.speawaysdk.player;

import java.util.Optional;
import java.util.UUID;

/**
 * In-memory cache of player data, keyed by {@link PlayerData#getUuid()}.
 */
public interface PlayerDataCache<T extends PlayerData> {

    Optional<T> get(UUID uuid);

    void put(T data);

    void invalidate(UUID uuid);

    boolean contains(UUID uuid);

    void clear();
}
