// Stand-in runtime (Paper server): a world holding its entities and players (no blocks or chunks unless others add them).
package standin.paper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class StandInWorld implements World {

    private final String name;
    private final UUID uid;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private Location spawn;
    private final StandInWorldData data = new StandInWorldData(this);

    public StandInWorld(String name) {
        this.name = name;
        // Unlike a Paper world, whose UID is random and kept with the world's data, this UID comes
        // from the name, so the same name always gives the same UID.
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Unlike a Paper world, this stub does not read the spawn from world data; it is fixed at
        // these coordinates.
        this.spawn = new Location(this, 0.5, 64, 0.5);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public Location getSpawnLocation() {
        return spawn.clone();
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public void addEntity(Entity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    @Override
    public org.bukkit.entity.Item dropItemNaturally(Location location, org.bukkit.inventory.ItemStack item) {
        StandInItem dropped = new StandInItem(location, item);
        addEntity(dropped);
        return dropped;
    }

    @Override
    public org.bukkit.block.Block getBlockAt(int x, int y, int z) {
        return data.getBlockAt(x, y, z);
    }

    @Override
    public java.util.concurrent.CompletableFuture<org.bukkit.Chunk> getChunkAtAsync(int x, int z, boolean gen) {
        return data.getChunkAtAsync(x, z, gen);
    }

    @Override
    public <T> boolean setGameRule(org.bukkit.GameRule<T> rule, T newValue) {
        return data.setGameRule(rule, newValue);
    }

    @Override
    public <T> T getGameRuleValue(org.bukkit.GameRule<T> rule) {
        return data.getGameRuleValue(rule);
    }

    @Override
    public void setAutoSave(boolean value) {
        data.setAutoSave(value);
    }

    @Override
    public boolean isAutoSave() {
        return data.isAutoSave();
    }

    @Override
    public boolean isChunkLoaded(int x, int z) {
        return data.isChunkLoaded(x, z);
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz, java.util.function.Consumer<? super T> function) {
        T entity = StandInDisplays.create(clazz, location);
        if (function != null) {
            function.accept(entity);
        }
        addEntity(entity);
        return entity;
    }

    @Override
    public java.util.Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        return StandInDisplays.nearby(this, location, x, y, z);
    }

    @Override
    public org.bukkit.util.RayTraceResult rayTraceEntities(Location start, org.bukkit.util.Vector direction, double maxDistance,
                                                           double raySize, java.util.function.Predicate<? super Entity> filter) {
        return StandInDisplays.rayTrace(this, start, direction, maxDistance, raySize, filter);
    }

    @Override
    public String toString() {
        return "StandInWorld{name=" + name + "}";
    }
}
