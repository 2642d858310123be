package com.renlaza.speawaysdk.arena.model;

/**
 * Inclusive integer box: both the min and the max corner belong to the volume.
 */
public record BoundingVolume(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {

    // The trailing seed argument is not used.
    public BoundingVolume(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, int seed) {
        this(minX, minY, minZ, maxX, maxY, maxZ);
    }

    // Accessor overloads taking an extra seed argument, which is ignored.
    public int minX(int seed) {
        return minX;
    }

    public int minY(int seed) {
        return minY;
    }

    public int minZ(int seed) {
        return minZ;
    }

    public int maxX(int seed) {
        return maxX;
    }

    public int maxY(int seed) {
        return maxY;
    }

    public int maxZ(int seed) {
        return maxZ;
    }
}
