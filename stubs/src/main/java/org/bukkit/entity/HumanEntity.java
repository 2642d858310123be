// Stand-in for the Paper API type org.bukkit.entity.HumanEntity: only the members the project (and triumph-gui) call.
package org.bukkit.entity;

import org.bukkit.Location;

public interface HumanEntity extends Entity {

    String getName();

    Location getEyeLocation();
}
