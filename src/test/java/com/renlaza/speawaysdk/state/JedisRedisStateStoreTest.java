/*
 * Exercises JedisRedisStateStore against a live Redis server. It covers setIfAbsent used as a
 * lock, objects stored with a time to live, hash fields with expire, and a stored string that
 * cannot be read as the requested type.
 */
package com.renlaza.speawaysdk.state;

import com.renlaza.speawaysdk.state.impl.JedisRedisStateStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Runs against the Redis server on loopback that .ci/run starts (REDIS_URI overrides it). */
class JedisRedisStateStoreTest {

    record Score(String player, int points) {
    }

    /**
     * A random prefix per test instance keeps these keys apart from other runs using the same
     * Redis server.
     */
    private final String prefix = "test:" + UUID.randomUUID() + ":";
    private RedisStateStore store;

    @BeforeEach
    void open() {
        store = new JedisRedisStateStore(System.getenv().getOrDefault("REDIS_URI", "redis://127.0.0.1:6379"));
    }

    @AfterEach
    void close() {
        store.close();
    }

    @Test
    void lockIsTakenOnceAndValueExpires() throws InterruptedException {
        assertTrue(store.setIfAbsent(prefix + "lock", "owner-a", Duration.ofSeconds(30)));
        // While the key exists, a second setIfAbsent fails whatever value it carries; delete frees
        // the key.
        assertFalse(store.setIfAbsent(prefix + "lock", "owner-b", Duration.ofSeconds(30)));
        store.delete(prefix + "lock");
        assertTrue(store.setIfAbsent(prefix + "lock", "owner-b", Duration.ofSeconds(30)));

        store.set(prefix + "score", new Score("Steve", 7), Duration.ofMillis(300));
        assertEquals(Optional.of(new Score("Steve", 7)), store.get(prefix + "score", Score.class));
        // Twice the 300 ms time to live, so the key has expired by now.
        Thread.sleep(600);
        assertEquals(Optional.empty(), store.get(prefix + "score", Score.class));
    }

    @Test
    void hashFieldsAndExpireAndBadJson() throws InterruptedException {
        store.hset(prefix + "h", "a", "1");
        store.hset(prefix + "h", "b", "2");
        assertEquals(Map.of("a", "1", "b", "2"), store.hgetAll(prefix + "h"));
        // A zero duration expires the hash; the short sleep leaves time for that.
        store.expire(prefix + "h", Duration.ZERO);
        Thread.sleep(50);
        assertEquals(Map.of(), store.hgetAll(prefix + "h"));

        store.set(prefix + "text", "not a score", Duration.ofSeconds(30));
        // A value that doesn't parse as Score gives an empty Optional rather than an exception.
        assertEquals(Optional.empty(), store.get(prefix + "text", Score.class));
        store.delete(prefix + "text");
    }
}
