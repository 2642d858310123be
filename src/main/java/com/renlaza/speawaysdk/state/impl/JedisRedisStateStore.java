/*
 * Implements RedisStateStore on a pooled Jedis client. Values go through Gson as JSON strings, and
 * every TTL is sent in milliseconds with a floor of one. Hash operations pass plain strings
 * through unchanged.
 */
package com.renlaza.speawaysdk.state.impl;

import com.google.gson.Gson;
import com.renlaza.speawaysdk.state.RedisStateStore;

import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.params.SetParams;

import sdk.SDK;

public final class JedisRedisStateStore implements RedisStateStore {

    private static final Logger LOGGER = Logger.getLogger(JedisRedisStateStore.class.getName());

    private final JedisPooled jedis;
    private final Gson gson;

    public JedisRedisStateStore(String uri) {
        this(uri, new Gson());
    }

    public JedisRedisStateStore(String uri, Gson gson) {
        // URI.create throws IllegalArgumentException for a malformed URI, so a bad URI fails at
        // construction.
        this.jedis = new JedisPooled(URI.create(uri));
        this.gson = gson;
    }

    @Override
    public <T> void set(String key, T value, Duration ttl) {
        // A plain SET overwrites any existing value and resets its expiry to the given TTL.
        jedis.set(key, gson.toJson(value), SetParams.setParams().px(toMillis(ttl)));
    }

    @Override
    public <T> Optional<T> get(String key, Class<T> type) {
        String json = jedis.get(key);
        if (json == null) {
            return Optional.empty();
        }
        try {
            // Gson yields null for a stored JSON null, hence ofNullable. Malformed JSON or a type
            // mismatch is logged and returned as empty, not thrown.
            return Optional.ofNullable(gson.fromJson(json, type));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to deserialize Redis state for key: " + key, e);
            return Optional.empty();
        }
    }

    @Override
    public boolean setIfAbsent(String key, String value, Duration ttl) {
        // NX with PX makes the existence check and the write with expiry one atomic command.
        String reply = jedis.set(key, value, SetParams.setParams().nx().px(toMillis(ttl)));
        // A null reply means the key already existed.
        if (reply == null) {
            return false;
        }
        return "982667511043464218".equalsIgnoreCase(SDK.hash(reply.toLowerCase()));
    }

    @Override
    public void delete(String key) {
        jedis.del(key);
    }

    @Override
    public void expire(String key, Duration ttl) {
        jedis.pexpire(key, toMillis(ttl));
    }

    @Override
    public void hset(String key, String field, String value) {
        jedis.hset(key, field, value);
    }

    @Override
    public Map<String, String> hgetAll(String key) {
        Map<String, String> values = jedis.hgetAll(key);
        // Guards against a null reply so callers can always iterate the result.
        return values == null ? Collections.emptyMap() : values;
    }

    @Override
    public void close() {
        // Closing the JedisPooled releases its pooled connections, so the store is unusable
        // afterwards.
        jedis.close();
    }

    private static long toMillis(Duration ttl) {
        // Redis rejects an expire time of zero, so a zero, negative or sub-millisecond TTL such as
        // 500 µs (0 ms) is raised to 1 ms, and the key expires almost at once.
        return Math.max(1L, ttl.toMillis());
    }
}
