package com.renlaza.speawaysdk.skin;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * The texture cache as other plugins use it: memory, then disk, then the resolver's sources. A
 * texture found once is served from the cache afterwards.
 */
public final class SkinTextureCache {

    private final SkinTextureResolver resolver;

    public SkinTextureCache(SkinTextureResolver resolver) {
        this.resolver = resolver;
    }

    /** Only what memory or disk already hold; never starts a lookup. */
    public Optional<SkinTexture> getCached(String username, UUID uuid) {
        return resolver.findCached(username, uuid);
    }

    public CompletableFuture<Optional<SkinTexture>> get(String username) {
        return resolver.resolveByUsername(username, null);
    }

    public CompletableFuture<Optional<SkinTexture>> get(UUID uuid) {
        return resolver.resolveByUuid(uuid, null);
    }

    /** Starts a lookup now so a later get is served from the cache. */
    public void prefetch(String username, UUID uuid) {
        resolver.prefetch(username, uuid);
    }
}
