package com.renlaza.speawaysdk.skin;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Player head items that show a skin: by name or UUID (resolved through the cache and sources,
 * hence a future) or by texture URL (at once).
 */
public final class PlayerHeadService {

    private final PlayerProfileResolver profiles;
    private final SkinTextureResolver resolver;

    public PlayerHeadService(PlayerProfileResolver profiles, SkinTextureResolver resolver) {
        this.profiles = profiles;
        this.resolver = resolver;
    }

    public CompletableFuture<ItemStack> byName(String username) {
        return profiles.byName(username).thenApply(PlayerHeadService::head);
    }

    public CompletableFuture<ItemStack> byUuid(UUID uuid) {
        return profiles.byUuid(uuid).thenApply(PlayerHeadService::head);
    }

    public ItemStack fromUrl(String textureUrl) {
        return head(profiles.fromUrl(textureUrl));
    }

    /**
     * A head for a name from memory or disk only, without waiting; untextured on a miss (a lookup is
     * started so a later call finds it).
     */
    public ItemStack byNameCached(String username) {
        var cached = resolver.findCached(username, null);
        if (cached.isEmpty()) {
            resolver.prefetch(username, null);
        }
        return head(PlayerProfileResolver.textured(org.bukkit.Bukkit.createProfile(null, username), cached));
    }

    public static ItemStack head(PlayerProfile profile) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        meta.setPlayerProfile(profile);
        item.setItemMeta(meta);
        return item;
    }
}
