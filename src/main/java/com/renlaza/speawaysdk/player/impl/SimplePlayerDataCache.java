/*
 * Keeps player data in memory keyed by UUID in a ConcurrentHashMap, so several threads may read
 * and write it at once; get wraps a miss in an empty Optional.
 */
package com.renlaza.speawaysdk.player.impl;

import com.renlaza.speawaysdk.player.PlayerData;
import com.renlaza.speawaysdk.player.PlayerDataCache;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Simple in-memory implementation of {@link PlayerDataCache}.
 *
 * @param <T> The player data type
 */
public class SimplePlayerDataCache<T extends PlayerData> implements PlayerDataCache<T> {
  private final Map<UUID, T> cache;

  public SimplePlayerDataCache() {
    this.cache = new ConcurrentHashMap<>();
  }

  @Override
  public Optional<T> get(UUID uuid) {
    return Optional.ofNullable(cache.get(uuid));
  }

  @Override
  public void put(T data) {
    // The key is taken from the data itself, so data for a UUID already held replaces the earlier
    // entry, and a null UUID is rejected by the map.
    cache.put(data.getUuid(), data);
  }

  @Override
  public void invalidate(UUID uuid) {
    cache.remove(uuid);
  }

  @Override
  public boolean contains(UUID uuid) {
    return cache.containsKey(uuid);
  }

  @Override
  public void clear() {
    cache.clear();
  }
}
