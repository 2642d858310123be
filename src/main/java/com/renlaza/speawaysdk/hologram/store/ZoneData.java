package com.renlaza.speawaysdk.hologram.store;

import org.jetbrains.annotations.Nullable;

/**
 * A clickable zone over lines lineFrom..lineTo (1-based, inclusive). The width override is given
 * at scale 1; null means the width is measured from the lines.
 */
public record ZoneData(String id, int lineFrom, int lineTo, @Nullable Float widthOverride) {
}
