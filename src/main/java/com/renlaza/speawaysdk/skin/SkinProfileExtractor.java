/*
 * Scans a profile's properties for the first one named "textures" and decodes it with
 * SkinTexture.fromProperty; a null profile, no such property or an undecodable value all give an
 * empty result.
 */
package com.renlaza.speawaysdk.skin;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.util.Optional;

/**
 * Reads the skin from a profile's "textures" property.
 */
public final class SkinProfileExtractor {

    /**
     * Only static helpers; no instances.
     */
    private SkinProfileExtractor() {
    }

    public static Optional<SkinTexture> fromProfile(PlayerProfile profile) {
        if (profile == null) {
            return Optional.empty();
        }
        for (ProfileProperty property : profile.getProperties()) {
            if ("textures".equals(property.getName())) {
                return SkinTexture.fromProperty(property.getValue(), property.getSignature());
            }
        }
        return Optional.empty();
    }
}
