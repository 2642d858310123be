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

    List<Player> getPlayers();

    List<Entity> getEntities();

    org.bukkit.block.Block getBlockAt(int x, int y, int z);

    /** Paper: loads (with gen, generates) the chunk; completes on the main thread. */
    java.util.concurrent.CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean gen);

    <T> boolean setGameRule(GameRule<T> rule, T newValue);

    <T> T getGameRuleValue(GameRule<T> rule);

    void setAutoSave(boolean value);

    boolean isChunkLoaded(int x, int z);

    /** Creates the entity, runs {@code function} on it before it is added to the world, then adds it. */
    <T extends Entity> T spawn(Location location, Class<T> clazz, java.util.function.Consumer<? super T> function);

    /** Entities whose location lies within the box of half-sizes x, y, z around the location. */
    java.util.Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    /** The nearest entity (passing the filter) whose box, grown by raySize, the ray meets within maxDistance; else null. */
    org.bukkit.util.RayTraceResult rayTraceEntities(Location start, org.bukkit.util.Vector direction, double maxDistance,
                                                    double raySize, java.util.function.Predicate<? super Entity> filter);

    boolean isAutoSave();

    /** Drops a copy of {@code item} at the location (as an Item entity of this world). */
    org.bukkit.entity.Item dropItemNaturally(Location location, org.bukkit.inventory.ItemStack item);
}
