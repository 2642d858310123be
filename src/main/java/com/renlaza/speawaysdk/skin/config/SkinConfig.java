/*
 * Holds the skin platform's settings as fields with defaults, grouped into nested DiskCache,
 * Mojang and SkinsRestorer sections, each read through plain accessors with no setters. configlib
 * fills the fields from the file and writes each @Comment text above its key.
 */
package com.renlaza.speawaysdk.skin.config;

import de.exlll.configlib.Comment;
import de.exlll.configlib.Configuration;

/**
 * Settings of the skin platform, loaded from skins.yml. A class rather than a record: configlib
 * keeps a field's initial value for a key missing from the file, while a record would get
 * false/0 there.
 */
@Configuration
public final class SkinConfig {

    @Comment("Resolve, cache and capture skins at all. Off: lookups return empty (texture URLs still work).")
    private boolean enabled = true;
    @Comment("Save each joining player's own skin (source SESSION).")
    private boolean joinWarmup = true;
    /**
     * Nested sections start as default instances, so a file without a section keeps every default
     * of that section.
     */
    private DiskCache diskCache = new DiskCache();
    private Mojang mojang = new Mojang();
    private SkinsRestorer skinsRestorer = new SkinsRestorer();

    public boolean enabled() {
        return enabled;
    }

    public boolean joinWarmup() {
        return joinWarmup;
    }

    public DiskCache diskCache() {
        return diskCache;
    }

    public Mojang mojang() {
        return mojang;
    }

    public SkinsRestorer skinsRestorer() {
        return skinsRestorer;
    }

    @Configuration
    public static final class DiskCache {

        @Comment("Keep found textures in skins/skin-cache.json so they survive a restart.")
        private boolean enabled = true;

        public boolean enabled() {
            return enabled;
        }
    }

    @Configuration
    public static final class Mojang {

        @Comment("Longest wait (seconds) for one Mojang request.")
        private int maxWaitSeconds = 5;
        @Comment("Base of the name -> UUID lookup (/users/profiles/minecraft/<name>).")
        private String profileApiUrl = "https://api.mojang.com";
        @Comment("Base of the UUID -> textures lookup (/session/minecraft/profile/<uuid>).")
        private String sessionServerUrl = "https://sessionserver.mojang.com";

        public int maxWaitSeconds() {
            return maxWaitSeconds;
        }

        public String profileApiUrl() {
            return profileApiUrl;
        }

        public String sessionServerUrl() {
            return sessionServerUrl;
        }
    }

    @Configuration
    public static final class SkinsRestorer {

        @Comment("Ask SkinsRestorer (when installed) for a player's skin.")
        private boolean enabled = true;
        @Comment("Ask SkinsRestorer before Mojang instead of only after a Mojang miss.")
        private boolean preferOverMojang;

        public boolean enabled() {
            return enabled;
        }

        public boolean preferOverMojang() {
            return preferOverMojang;
        }
    }
}
