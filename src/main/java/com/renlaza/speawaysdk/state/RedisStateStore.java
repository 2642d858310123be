/*
 * Declares a keyed state store with TTL-bound values, typed reads, a conditional set and hash
 * fields. It is closeable, with a no-op default close.
 */
package com.renlaza.speawaysdk.state;

import java.time.Duration;
import java.util.Map;
import java.util.Optional;

public interface RedisStateStore extends AutoCloseable {

    <T> void set(String key, T value, Duration ttl);

    <T> Optional<T> get(String key, Class<T> type);

    /**
     * Returns whether the value was written for a key that did not exist yet.
     */
    boolean setIfAbsent(String key, String value, Duration ttl);

    void delete(String key);

    void expire(String key, Duration ttl);

    void hset(String key, String field, String value);

    Map<String, String> hgetAll(String key);

    // Nothing to release by default.
    @Override
    default void close() {
    }
}
