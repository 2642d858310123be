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

    boolean isDead();

    void remove();
}
