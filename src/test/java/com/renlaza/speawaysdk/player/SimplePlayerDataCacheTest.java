/*
 * Checks SimplePlayerDataCache: a second put with the same UUID replaces the first, invalidate
 * removes only that UUID, and clear empties the cache.
 */
package com.renlaza.speawaysdk.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlaza.speawaysdk.player.impl.SimplePlayerDataCache;

import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class SimplePlayerDataCacheTest {

    /**
     * The component is named getUuid so that the record's accessor method is getUuid().
     */
    record Stats(UUID getUuid, int kills) implements PlayerData {
    }

    @Test
    void entriesAreKeyedByTheirUuid() {
        PlayerDataCache<Stats> cache = new SimplePlayerDataCache<>();
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        cache.put(new Stats(a, 1));
        cache.put(new Stats(a, 2));
        cache.put(new Stats(b, 5));
        assertEquals(Optional.of(new Stats(a, 2)), cache.get(a));
        cache.invalidate(a);
        assertFalse(cache.contains(a));
        assertTrue(cache.contains(b));
        cache.clear();
        assertEquals(Optional.empty(), cache.get(b));
    }
}
