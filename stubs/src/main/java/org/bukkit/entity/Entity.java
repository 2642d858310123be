// Stand-in for the Paper API type org.bukkit.entity.Entity: only the members the project calls (standin.paper.StandInEntity implements them).
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataHolder;

public interface Entity extends PersistentDataHolder {

    UUID getUniqueId();

    int getEntityId();

    World getWorld();

    Location getLocation();

    boolean teleport(Location location);

    boolean isValid();

    void remove();

    boolean isGlowing();

    void setGlowing(boolean flag);

    /** Whether the entity is saved with its chunk (true by default). */
    boolean isPersistent();

    void setPersistent(boolean persistent);

    boolean isInvulnerable();

    void setInvulnerable(boolean flag);

    void setRotation(float yaw, float pitch);
}
