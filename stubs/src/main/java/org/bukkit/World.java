// Stand-in for the Paper API type org.bukkit.World: only the members the project calls (standin.paper.StandInWorld implements them).
package org.bukkit;

import java.util.List;
import java.util.UUID;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public interface World {

    String getName();

    UUID getUID();

    Location getSpawnLocation();

    boolean setSpawnLocation(Location location);

    List<Player> getPlayers();

    List<Entity> getEntities();
}
