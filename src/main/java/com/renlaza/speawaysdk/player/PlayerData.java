package com.renlaza.speawaysdk.player;

import java.util.UUID;

/**
 * Base for per-player data; the UUID is the cache key.
 */
public interface PlayerData {

    UUID getUuid();
}
