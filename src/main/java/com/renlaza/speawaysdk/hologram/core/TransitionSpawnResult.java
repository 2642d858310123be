package com.renlaza.speawaysdk.hologram.core;

import java.util.Map;

import org.joml.Vector3f;

/**
 * A freshly spawned stack plus the resting translation of each line that starts off-position for a
 * page transition (empty when no transition applies).
 */
public record TransitionSpawnResult(HologramEntity entity, Map<Integer, Vector3f> homeTranslations) {
}
