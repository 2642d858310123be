package com.renlaza.speawaysdk.skin.source;

import com.renlaza.speawaysdk.skin.SkinTexture;

import java.util.Optional;
import java.util.UUID;

/**
 * A blocking source of skins; the resolver calls fetch off the main thread.
 */
public interface SkinSource {

    boolean isAvailable();

    Optional<SkinTexture> fetch(String username, UUID uuid);
}
