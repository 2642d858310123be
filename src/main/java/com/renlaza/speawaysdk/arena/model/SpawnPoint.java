package com.renlaza.speawaysdk.arena.model;

/**
 * Spawn position and facing, relative to the template origin.
 */
public record SpawnPoint(double relX, double relY, double relZ, float yaw, float pitch) {
}
