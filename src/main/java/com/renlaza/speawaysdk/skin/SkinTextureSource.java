package com.renlaza.speawaysdk.skin;

/**
 * Where a cached texture came from; stored with each disk entry.
 */
public enum SkinTextureSource {
    /** The player's own profile, captured when they joined. */
    SESSION,
    /** The server's profile cache. */
    PAPER_CACHE,
    MOJANG,
    SKINSRESTORER,
    /** Built from a texture URL. */
    URL
}
