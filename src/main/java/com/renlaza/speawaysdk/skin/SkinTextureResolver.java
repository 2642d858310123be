/*
 * Resolves player skin textures by username, UUID or texture URL through three layers: the
 * in-memory ram map, the SkinDiskStore, and an asynchronous fetch chain of Paper profile,
 * SkinsRestorer and Mojang. Every hit found on disk or fetched is written through persist to both
 * disk and ram, under the username and the UUID keys that are known. Concurrent misses for one key
 * share a single future through inFlight. Public lookups return empty while the config is
 * disabled, except resolveFromUrl, which has no such check.
 */
package com.renlaza.speawaysdk.skin;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.renlaza.speawaysdk.skin.config.SkinConfig;
import com.renlaza.speawaysdk.skin.source.PaperProfileSkinSource;
import com.renlaza.speawaysdk.skin.source.SkinSource;
import com.renlaza.speawaysdk.skin.store.SkinDiskStore;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public final class SkinTextureResolver {

    private final SkinConfig config;
    private final SkinDiskStore diskStore;
    private final SkinSource skinsRestorer;
    private final PaperProfileSkinSource paperProfile;
    private final MojangSkinFetcher mojang;

    /**
     * Holds entries under three key shapes in one map: lowercased usernames, "uuid:"-prefixed
     * UUIDs and "url:"-prefixed URLs. In the code shown, every value put here is a present
     * Optional.
     */
    private final ConcurrentHashMap<String, Optional<SkinTexture>> ram = new ConcurrentHashMap<>();
    /**
     * Concurrent resolves for the same key share one future. The entry is dropped on completion,
     * so the next miss starts a new fetch. The drop runs async: for a fetch already complete it
     * would otherwise run inside computeIfAbsent ("Recursive update").
     */
    private final ConcurrentHashMap<String, CompletableFuture<Optional<SkinTexture>>> inFlight = new ConcurrentHashMap<>();

    public SkinTextureResolver(
            SkinConfig config,
            SkinDiskStore diskStore,
            SkinSource skinsRestorer,
            PaperProfileSkinSource paperProfile,
            MojangSkinFetcher mojang
    ) {
        this.config = config;
        this.diskStore = diskStore;
        this.skinsRestorer = skinsRestorer;
        this.paperProfile = paperProfile;
        this.mojang = mojang;
    }

    public Optional<SkinTexture> getCachedByUsername(String username) {
        return ram.get(usernameKey(username));
    }

    public Optional<SkinTexture> getCachedByUuid(UUID uuid) {
        return ram.get(uuidKey(uuid));
    }

    /**
     * Looks only in ram and on disk and never fetches. The username is tried first and the UUID
     * second. A disk hit under either is also copied into ram under the other key, so a later
     * lookup by the other identifier skips the disk read.
     */
    public Optional<SkinTexture> findCached(String username, UUID uuid) {
        if (!config.enabled()) {
            return Optional.empty();
        }
        if (username != null && !username.isBlank()) {
            var found = ram.get(usernameKey(username));
            // A null or empty entry falls through to disk and is not returned early.
            if (found != null && found.isPresent()) {
                return found;
            }
            var disk = diskStore.loadByUsername(username);
            if (disk.isPresent()) {
                ram.put(usernameKey(username), disk);
                if (uuid != null) {
                    ram.put(uuidKey(uuid), disk);
                }
                return disk;
            }
        }
        if (uuid != null) {
            var found = ram.get(uuidKey(uuid));
            if (found != null && found.isPresent()) {
                return found;
            }
            var disk = diskStore.loadByUuid(uuid);
            if (disk.isPresent()) {
                ram.put(uuidKey(uuid), disk);
                if (username != null && !username.isBlank()) {
                    ram.put(usernameKey(username), disk);
                }
                return disk;
            }
        }
        return Optional.empty();
    }

    /**
     * Writes a profile's texture only when neither key is cached yet. The extraction and both
     * writes run on the common pool, so the caller returns before anything is saved.
     */
    public void persistFromProfileIfAbsent(String username, UUID uuid, PlayerProfile profile, SkinTextureSource source) {
        if (!config.enabled() || profile == null) {
            return;
        }
        if (findCached(username, uuid).isPresent()) {
            return;
        }
        CompletableFuture.runAsync(() ->
                SkinProfileExtractor.fromProfile(profile).ifPresent(texture ->
                        persist(username, uuid, texture, source)));
    }

    public void putByUsername(String username, SkinTexture texture, SkinTextureSource source) {
        if (username == null || username.isBlank() || texture == null) {
            return;
        }
        persist(username, null, texture, source);
    }

    public void putByUuid(UUID uuid, SkinTexture texture, SkinTextureSource source) {
        if (uuid == null || texture == null) {
            return;
        }
        persist(null, uuid, texture, source);
    }

    /**
     * Runs extraction and disk writes on the calling thread. The texture is stored as a SESSION
     * source under both the name and the UUID.
     */
    public void captureFromPlayer(Player player) {
        if (!config.enabled() || player == null) {
            return;
        }
        String username = player.getName();
        UUID uuid = player.getUniqueId();
        SkinProfileExtractor.fromProfile(player.getPlayerProfile()).ifPresent(texture ->
                persist(username, uuid, texture, SkinTextureSource.SESSION));
    }

    /**
     * The name and UUID are read before the async update, so the callback does not depend on the
     * player still being online.
     */
    public void captureFromPlayerAsync(Player player) {
        if (!config.enabled() || player == null || !player.isOnline()) {
            return;
        }
        String username = player.getName();
        UUID uuid = player.getUniqueId();
        var inline = SkinProfileExtractor.fromProfile(player.getPlayerProfile());
        // The profile already carries textures, so the synchronous path handles it with no network
        // update.
        if (inline.isPresent()) {
            captureFromPlayer(player);
            return;
        }
        // update() completes the profile asynchronously. On failure updated is null and the
        // throwable is ignored, so nothing is stored.
        player.getPlayerProfile().update().whenComplete((updated, throwable) -> {
            if (updated == null) {
                return;
            }
            SkinProfileExtractor.fromProfile(updated).ifPresent(texture ->
                    persist(username, uuid, texture, SkinTextureSource.SESSION));
        });
    }

    /**
     * Order: a ram entry, then the disk, then a shared in-flight fetch. For example, a second call
     * for "Steve" while the first fetch is still running gets the same future, because the key is
     * "steve".
     */
    public CompletableFuture<Optional<SkinTexture>> resolveByUsername(String username, UUID uuid) {
        if (!config.enabled() || username == null || username.isBlank()) {
            return CompletableFuture.completedFuture(Optional.empty());
        }
        String key = usernameKey(username);
        var cached = ram.get(key);
        if (cached != null) {
            return CompletableFuture.completedFuture(cached);
        }
        var diskCached = diskStore.loadByUsername(username);
        if (diskCached.isPresent()) {
            ram.put(key, diskCached);
            return CompletableFuture.completedFuture(diskCached);
        }
        // computeIfAbsent returns the existing future to concurrent callers, so only the first
        // caller starts fetchUsername.
        return inFlight.computeIfAbsent(key, ignored ->
                fetchUsername(username, uuid).whenCompleteAsync((fetched, throwable) -> {
                    inFlight.remove(key);
                    // An empty result is not cached, so a later call fetches again. A failed fetch
                    // leaves fetched null and also stores nothing.
                    if (fetched != null && fetched.isPresent()) {
                        ram.put(key, fetched);
                    }
                }));
    }

    /**
     * Works like resolveByUsername, but keyed on the UUID. The username is passed through so the
     * fetch chain can fall back to it and also persist under it.
     */
    public CompletableFuture<Optional<SkinTexture>> resolveByUuid(UUID uuid, String username) {
        if (!config.enabled() || uuid == null) {
            return CompletableFuture.completedFuture(Optional.empty());
        }
        String key = uuidKey(uuid);
        var cached = ram.get(key);
        if (cached != null) {
            return CompletableFuture.completedFuture(cached);
        }
        var diskCached = diskStore.loadByUuid(uuid);
        if (diskCached.isPresent()) {
            ram.put(key, diskCached);
            return CompletableFuture.completedFuture(diskCached);
        }
        return inFlight.computeIfAbsent(key, ignored ->
                fetchUuid(uuid, username).whenCompleteAsync((fetched, throwable) -> {
                    inFlight.remove(key);
                    if (fetched != null && fetched.isPresent()) {
                        ram.put(key, fetched);
                    }
                }));
    }

    /**
     * Always returns a texture. A miss in both ram and disk builds one from the URL, saves it with
     * the URL source and caches it.
     */
    public SkinTexture resolveFromUrl(String textureUrl) {
        String key = urlKey(textureUrl);
        var cached = ram.get(key);
        if (cached != null && cached.isPresent()) {
            return cached.get();
        }
        var diskCached = diskStore.loadByUrl(textureUrl);
        if (diskCached.isPresent()) {
            ram.put(key, diskCached);
            return diskCached.get();
        }
        SkinTexture texture = SkinTexture.fromUrl(textureUrl);
        diskStore.saveByUrl(textureUrl, texture, SkinTextureSource.URL);
        ram.put(key, Optional.of(texture));
        return texture;
    }

    /**
     * Starts a resolve and discards the future; it serves only to warm the caches. A usable
     * username wins over the UUID.
     */
    public void prefetch(String username, UUID uuid) {
        if (!config.enabled()) {
            return;
        }
        if (username != null && !username.isBlank()) {
            resolveByUsername(username, uuid);
        } else if (uuid != null) {
            resolveByUuid(uuid, null);
        }
    }

    /**
     * Order: Paper profile, then SkinsRestorer if preferOverMojang is set, then Mojang by name,
     * then SkinsRestorer again. With preferOverMojang false and misses from Paper and Mojang, the
     * first SkinsRestorer step returns empty at once and the last one does the real lookup.
     */
    private CompletableFuture<Optional<SkinTexture>> fetchUsername(String username, UUID uuid) {
        return paperProfile.fetchAsync(username, uuid).thenCompose(profileResult -> {
            if (profileResult.isPresent()) {
                persist(username, uuid, profileResult.get(), SkinTextureSource.PAPER_CACHE);
                return CompletableFuture.completedFuture(profileResult);
            }
            return trySkinsRestorerAsync(username, uuid, true).thenCompose(restorerResult -> {
                if (restorerResult.isPresent()) {
                    return CompletableFuture.completedFuture(restorerResult);
                }
                return mojang.fetchByUsername(username).thenCompose(mojangResult -> {
                    if (mojangResult.isPresent()) {
                        persist(username, uuid, mojangResult.get(), SkinTextureSource.MOJANG);
                        return CompletableFuture.completedFuture(mojangResult);
                    }
                    return trySkinsRestorerAsync(username, uuid, false);
                });
            });
        });
    }

    /**
     * Same chain as fetchUsername, but Mojang is asked by UUID first and then by username when one
     * is given. Only after both miss is SkinsRestorer tried as the last fallback.
     */
    private CompletableFuture<Optional<SkinTexture>> fetchUuid(UUID uuid, String username) {
        return paperProfile.fetchAsync(username, uuid).thenCompose(profileResult -> {
            if (profileResult.isPresent()) {
                persist(username, uuid, profileResult.get(), SkinTextureSource.PAPER_CACHE);
                return CompletableFuture.completedFuture(profileResult);
            }
            return trySkinsRestorerAsync(username, uuid, true).thenCompose(restorerResult -> {
                if (restorerResult.isPresent()) {
                    return CompletableFuture.completedFuture(restorerResult);
                }
                return mojang.fetchByUuid(uuid).thenCompose(mojangResult -> {
                    if (mojangResult.isPresent()) {
                        persist(username, uuid, mojangResult.get(), SkinTextureSource.MOJANG);
                        return CompletableFuture.completedFuture(mojangResult);
                    }
                    if (username != null && !username.isBlank()) {
                        return mojang.fetchByUsername(username).thenCompose(mojangByName -> {
                            if (mojangByName.isPresent()) {
                                persist(username, uuid, mojangByName.get(), SkinTextureSource.MOJANG);
                                return CompletableFuture.completedFuture(mojangByName);
                            }
                            return trySkinsRestorerAsync(username, uuid, false);
                        });
                    }
                    return trySkinsRestorerAsync(username, uuid, false);
                });
            });
        });
    }

    private CompletableFuture<Optional<SkinTexture>> trySkinsRestorerAsync(String username, UUID uuid, boolean beforeMojang) {
        // supplyAsync moves the SkinsRestorer lookup off the caller's thread. Hits are persisted
        // here, so fetch callers do not persist them again.
        return CompletableFuture.supplyAsync(() -> resolveSkinsRestorer(username, uuid, beforeMojang))
                .thenApply(result -> {
                    result.ifPresent(texture -> persist(username, uuid, texture, SkinTextureSource.SKINSRESTORER));
                    return result;
                });
    }

    private Optional<SkinTexture> resolveSkinsRestorer(String username, UUID uuid, boolean beforeMojang) {
        // Returns empty when the plugin is not available or is disabled in config, whichever pass
        // this is.
        if (!skinsRestorer.isAvailable() || !config.skinsRestorer().enabled()) {
            return Optional.empty();
        }
        // Ahead of Mojang, SkinsRestorer is only consulted when configured to take precedence.
        if (beforeMojang && !config.skinsRestorer().preferOverMojang()) {
            return Optional.empty();
        }
        return skinsRestorer.fetch(username, uuid);
    }

    /**
     * Each key that is known gets a disk write and a ram entry. A blank username or a null UUID is
     * skipped, not stored.
     */
    private void persist(String username, UUID uuid, SkinTexture texture, SkinTextureSource source) {
        if (username != null && !username.isBlank()) {
            diskStore.saveByUsername(username, texture, source);
            ram.put(usernameKey(username), Optional.of(texture));
        }
        if (uuid != null) {
            diskStore.saveByUuid(uuid, texture, source);
            ram.put(uuidKey(uuid), Optional.of(texture));
        }
    }

    private static String usernameKey(String username) {
        // Locale.ROOT keeps lowercasing the same on every server locale, so "Steve" and "STEVE"
        // share one entry.
        return username.toLowerCase(Locale.ROOT);
    }

    private static String uuidKey(UUID uuid) {
        // The prefix keeps UUID keys apart from username keys in the shared ram map.
        return "uuid:" + uuid;
    }

    private static String urlKey(String textureUrl) {
        return "url:" + textureUrl;
    }
}
