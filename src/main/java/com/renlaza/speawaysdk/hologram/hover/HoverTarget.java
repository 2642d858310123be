package com.renlaza.speawaysdk.hologram.hover;

import org.jetbrains.annotations.Nullable;

/**
 * What a player looks at: a hologram, the line index (-1 when unknown or a hitbox) and the zone of
 * a zone hitbox (null otherwise).
 */
record HoverTarget(String hologramId, int lineIndex, @Nullable String zoneId) {

    HoverTarget(String hologramId, int lineIndex) {
        this(hologramId, lineIndex, null);
    }
}
