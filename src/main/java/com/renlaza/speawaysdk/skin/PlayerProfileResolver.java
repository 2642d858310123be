package com.renlaza.speawaysdk.skin;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;

/**
 * Builds profiles that carry a resolved skin, e.g. for heads or NPCs. A name or UUID without a
 * known skin gives a profile without textures.
 */
public final class PlayerProfileResolver {

    private final SkinTextureResolver resolver;

    public PlayerProfileResolver(SkinTextureResolver resolver) {
        this.resolver = resolver;
    }

    public CompletableFuture<PlayerProfile> byName(String username) {
        return resolver.resolveByUsername(username, null)
                .thenApply(texture -> textured(Bukkit.createProfile(null, username), texture));
    }

    public CompletableFuture<PlayerProfile> byUuid(UUID uuid) {
        return resolver.resolveByUuid(uuid, null)
                .thenApply(texture -> textured(Bukkit.createProfile(uuid, null), texture));
    }

    /**
     * A nameless profile for the skin at this URL. Its UUID is derived from the URL, so two
     * profiles of one URL are equal and heads made from them stack.
     */
    public PlayerProfile fromUrl(String textureUrl) {
        UUID id = UUID.nameUUIDFromBytes(("SkinUrl:" + textureUrl).getBytes(StandardCharsets.UTF_8));
        return textured(Bukkit.createProfile(id, null), Optional.of(resolver.resolveFromUrl(textureUrl)));
    }

    static PlayerProfile textured(PlayerProfile profile, Optional<SkinTexture> texture) {
        texture.ifPresent(skin -> profile.setProperty(new ProfileProperty("textures", skin.value(), skin.signature())));
        return profile;
    }
}
