// Stand-in runtime (Paper server): creating display/interaction entities for World.spawn, box searches and entity ray traces.
package standin.paper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public final class StandInDisplays {

    private StandInDisplays() {
    }

    /** A new, not yet added entity of a spawnable kind. */
    static <T extends Entity> T create(Class<T> clazz, Location location) {
        Entity entity;
        if (clazz.isAssignableFrom(StandInTextDisplay.class)) {
            entity = new StandInTextDisplay(location);
        } else if (clazz.isAssignableFrom(StandInInteraction.class)) {
            entity = new StandInInteraction(location);
        } else {
            // Only text displays and interactions can be spawned here; Bukkit's World.spawn
            // accepts any spawnable entity class.
            throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        }
        return clazz.cast(entity);
    }

    static Collection<Entity> nearby(World world, Location center, double x, double y, double z) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : world.getEntities()) {
            Location at = entity.getLocation();
            // Only the entity's location point is tested against the box, whereas Bukkit tests
            // whether the box overlaps each entity's bounding box.
            if (Math.abs(at.getX() - center.getX()) <= x && Math.abs(at.getY() - center.getY()) <= y
                    && Math.abs(at.getZ() - center.getZ()) <= z) {
                found.add(entity);
            }
        }
        return found;
    }

    /**
     * Boxes stand on the entity location: interactions are width x height, players 0.6 x 1.8, and
     * displays (which have no box in the game) a point; each is grown by raySize on every side.
     */
    static RayTraceResult rayTrace(World world, Location start, Vector direction, double maxDistance, double raySize,
                                   Predicate<? super Entity> filter) {
        Vector dir = direction.clone().normalize();
        Entity best = null;
        double bestT = Double.MAX_VALUE;
        for (Entity entity : world.getEntities()) {
            if (!entity.isValid() || (filter != null && !filter.test(entity))) {
                continue;
            }
            double halfWidth;
            double height;
            if (entity instanceof Interaction interaction) {
                halfWidth = interaction.getInteractionWidth() / 2.0;
                height = interaction.getInteractionHeight();
            } else if (entity instanceof Player) {
                // This is a fixed standing size; Paper uses the player's current bounding box,
                // which is lower while sneaking.
                halfWidth = 0.3;
                height = 1.8;
            } else {
                halfWidth = 0;
                height = 0;
            }
            Location at = entity.getLocation();
            double[] min = {at.getX() - halfWidth - raySize, at.getY() - raySize, at.getZ() - halfWidth - raySize};
            double[] max = {at.getX() + halfWidth + raySize, at.getY() + height + raySize, at.getZ() + halfWidth + raySize};
            double t = enter(new double[] {start.getX(), start.getY(), start.getZ()},
                    new double[] {dir.getX(), dir.getY(), dir.getZ()}, min, max);
            if (t >= 0 && t <= maxDistance && t < bestT) {
                bestT = t;
                best = entity;
            }
        }
        if (best == null) {
            return null;
        }
        // The result has no hit face, unlike Bukkit's entity ray trace, which also reports which
        // face of the bounding box was hit.
        return new RayTraceResult(start.toVector().add(dir.clone().multiply(bestT)), best);
    }

    /** Distance along the ray at which it enters the box (0 when it starts inside), or -1 when it misses. */
    private static double enter(double[] origin, double[] dir, double[] min, double[] max) {
        double near = 0;
        double far = Double.MAX_VALUE;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(dir[axis]) < 1e-12) {
                if (origin[axis] < min[axis] || origin[axis] > max[axis]) {
                    return -1;
                }
                continue;
            }
            double t1 = (min[axis] - origin[axis]) / dir[axis];
            double t2 = (max[axis] - origin[axis]) / dir[axis];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            if (near > far) {
                return -1;
            }
        }
        return near;
    }
}
