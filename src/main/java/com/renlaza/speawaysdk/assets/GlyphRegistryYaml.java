/*
 * Configlib model of the glyph registry file: a single map from namespace:id to a hex codepoint
 * string, which starts empty when the file has no allocations.
 */
package com.renlaza.speawaysdk.assets;

import de.exlll.configlib.Comment;
import de.exlll.configlib.Configuration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@code plugins/RenlazaSDK/glyph-registry.yml}: the codepoint given to each {@code namespace:id}.
 */
@Configuration
final class GlyphRegistryYaml {

    @Comment("\"namespace:id\" -> hex codepoint (U+F900-U+F9FF), kept across restarts")
    private Map<String, String> allocations;

    public GlyphRegistryYaml() {
        this.allocations = new LinkedHashMap<>();
    }

    Map<String, String> getAllocations() {
        return allocations;
    }

    /**
     * Replaces the map reference instead of merging into it.
     */
    void setAllocations(Map<String, String> allocations) {
        this.allocations = allocations;
    }
}
