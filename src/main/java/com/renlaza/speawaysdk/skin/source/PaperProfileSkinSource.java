package com.renlaza.speawaysdk.skin.source;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.renlaza.speawaysdk.skin.SkinProfileExtractor;
import com.renlaza.speawaysdk.skin.SkinTexture;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;

/**
 * Asks the server's own profile cache, never the network, so the answer is ready at once and the
 * returned future is already complete.
 */
public final class PaperProfileSkinSource {

    public CompletableFuture<Optional<SkinTexture>> fetchAsync(String username, UUID uuid) {
        if (uuid == null && (username == null || username.isBlank())) {
            return CompletableFuture.completedFuture(Optional.empty());
        }
        try {
            PlayerProfile profile = Bukkit.createProfile(uuid, username);
            profile.completeFromCache();
            return CompletableFuture.completedFuture(SkinProfileExtractor.fromProfile(profile));
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }
}
