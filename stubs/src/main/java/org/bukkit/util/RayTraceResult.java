// Stand-in for the Paper API type org.bukkit.util.RayTraceResult: where a ray trace hit, and which entity.
package org.bukkit.util;

import org.bukkit.entity.Entity;

public final class RayTraceResult {

    private final Vector hitPosition;
    private final Entity hitEntity;

    public RayTraceResult(Vector hitPosition, Entity hitEntity) {
        this.hitPosition = hitPosition.clone();
        this.hitEntity = hitEntity;
    }

    public Vector getHitPosition() {
        return hitPosition.clone();
    }

    public Entity getHitEntity() {
        return hitEntity;
    }
}
