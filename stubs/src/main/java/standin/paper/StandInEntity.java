// Stand-in runtime (Paper server): base of stand-in entities (id, uuid, position in a StandInWorld, data container); others extend it.
package standin.paper;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;

public abstract class StandInEntity implements Entity {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int entityId = NEXT_ID.getAndIncrement();
    private final UUID uuid;
    private final StandInDataContainer data = new StandInDataContainer();
    private Location location;
    private volatile boolean removed;

    protected StandInEntity(UUID uuid, Location location) {
        this.uuid = uuid;
        this.location = location.clone();
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    /** Moves the entity, into the target world's entity list when the world changes. */
    @Override
    public boolean teleport(Location target) {
        // No teleport event is fired, not even for a player, where Paper fires
        // PlayerTeleportEvent.
        if (removed || target == null || target.getWorld() == null) {
            return false;
        }
        World from = location.getWorld();
        location = target.clone();
        if (from != target.getWorld()) {
            if (from instanceof StandInWorld old) {
                old.removeEntity(this);
            }
            if (target.getWorld() instanceof StandInWorld now) {
                now.addEntity(this);
            }
        }
        return true;
    }

    @Override
    public boolean isValid() {
        // Only remove() makes an entity invalid here; Bukkit also reports false for a dead entity
        // or one not yet added to a world.
        return !removed;
    }

    @Override
    public void remove() {
        removed = true;
        if (location.getWorld() instanceof StandInWorld world) {
            world.removeEntity(this);
        }
    }

    private boolean glowing;
    private boolean persistent = true;
    private boolean invulnerable;

    @Override
    public boolean isGlowing() {
        return glowing;
    }

    @Override
    public void setGlowing(boolean flag) {
        this.glowing = flag;
    }

    @Override
    public boolean isPersistent() {
        return persistent;
    }

    @Override
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public boolean isInvulnerable() {
        return invulnerable;
    }

    @Override
    public void setInvulnerable(boolean flag) {
        this.invulnerable = flag;
    }

    @Override
    public void setRotation(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }
}
