/*
 * Decides which hologram, and which line or zone of it, a player is looking at, for the hover
 * effects. The search range is the largest visibility distance among hover-enabled holograms the
 * player has a view of. A ray trace against entities tagged as owned by the player is tried first,
 * and its hit must also fall inside a look cone around the entity. Otherwise every hover-enabled
 * hologram in the player's world is scored by the angle to its aim point, and the best one is
 * returned with line index -1. Views mid-transition are skipped on both paths.
 */
package com.renlaza.speawaysdk.hologram.hover;

import com.renlaza.speawaysdk.hologram.core.HologramEntity;
import com.renlaza.speawaysdk.hologram.core.HologramEntityTags;
import com.renlaza.speawaysdk.hologram.core.HologramLineLayout;
import com.renlaza.speawaysdk.hologram.core.PlayerHologramView;
import com.renlaza.speawaysdk.hologram.impl.HologramImpl;
import com.renlaza.speawaysdk.hologram.impl.HologramRegistryImpl;

import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class HoverLookDetection {

    /**
     * Passed as the ray size to rayTraceEntities, which enlarges each candidate bounding box by
     * this amount so thin display entities are easier to hit.
     */
    private static final double ENTITY_RAY_SIZE = 0.2;

    /**
     * Added to the angle the hologram's radius covers before the result is clamped, so aiming at
     * the very edge still counts.
     */
    private static final double LOOK_PADDING_DEGREES = 1.25;

    // Widest look cone allowed, in degrees.
    private static final double MAX_LOOK_ANGLE_DEGREES = 5.0;
    // Narrowest look cone, so very distant holograms stay aimable.
    private static final double MIN_LOOK_ANGLE_DEGREES = 2.5;

    /**
     * Holds only static helpers and is never instantiated.
     */
    private HoverLookDetection() {
    }

    static @Nullable HoverTarget findHoveredTarget(
            @NotNull Player player,
            @NotNull HologramRegistryImpl registry
    ) {
        double range = computeMaxRayDistance(player, registry);
        // A range of 0 means no hover-enabled hologram has a view for this player, so neither
        // search runs.
        if (range <= 0) return null;

        // The entity hit comes first because only it carries line index and zone id from the
        // entity tags.
        HoverTarget entityHit = findByEntityRay(player, registry, range);
        if (entityHit != null) return entityHit;

        return findByLookDirection(player, registry, range);
    }

    private static @Nullable HoverTarget findByEntityRay(
            @NotNull Player player,
            @NotNull HologramRegistryImpl registry,
            double range
    ) {
        Location eye = player.getEyeLocation();
        Vector dir = eye.getDirection();
        HologramEntityTags tags = registry.entityTags();

        Predicate<Entity> filter = entity -> {
            // Keeps only tagged hologram entities owned by this player, so entities of other
            // players' views never block or win the trace; a null owner fails the equals check.
            if (tags.readHologramId(entity).isEmpty()) return false;
            UUID owner = tags.readOwnerUuid(entity);
            return player.getUniqueId().equals(owner);
        };

        RayTraceResult hit = player.getWorld().rayTraceEntities(
                eye, dir, range, ENTITY_RAY_SIZE, filter
        );
        if (hit == null || hit.getHitEntity() == null) return null;

        Entity hitEntity = hit.getHitEntity();
        HoverTarget target = resolveTargetFromHit(player, registry, hitEntity);
        if (target == null) return null;

        HologramImpl hologram = registry.resolveHologramImpl(target.hologramId()).orElse(null);
        PlayerHologramView view = hologram != null ? hologram.getView(player.getUniqueId()) : null;
        if (hologram == null || view == null) return null;

        Location aimPoint = entityAimPoint(hitEntity, view, hologram);
        // A ray hit near the edge of an enlarged box is rejected unless the look direction is also
        // inside the cone around the entity's centre.
        if (!isLookAligned(eye, dir, aimPoint, view, hologram)) return null;

        return target;
    }

    private static @Nullable HoverTarget findByLookDirection(
            @NotNull Player player,
            @NotNull HologramRegistryImpl registry,
            double range
    ) {
        Location eye = player.getEyeLocation();
        Vector eyeDir = eye.getDirection();
        UUID owner = player.getUniqueId();

        String bestId = null;
        // Cosines never drop below -1, so the first hologram that passes its required dot is
        // always taken; on equal dots the earlier one stays.
        double bestDot = -1;

        for (HologramImpl hologram : registry.getHologramImpls()) {
            if (!hasHoverEffects(hologram)) continue;

            PlayerHologramView view = hologram.getView(owner);
            if (view == null || view.isTransitionActive()) continue;

            Location anchor = hologram.getLocation();
            if (anchor.getWorld() == null || !anchor.getWorld().equals(eye.getWorld())) continue;

            // The hologram's own visibility distance caps the shared range, so far holograms
            // visible only to closer players are ignored.
            double maxDistance = Math.min(hologram.getVisibilityDistance(), range);
            Location aim = resolveAimPoint(view, hologram);
            Vector toHologram = aim.toVector().subtract(eye.toVector());
            double distance = toHologram.length();
            // Below 0.1 blocks the direction to the aim point is unstable, so such holograms are
            // skipped here, while isLookAligned accepts them.
            if (distance > maxDistance || distance < 0.1) continue;

            toHologram.normalize();
            double dot = eyeDir.dot(toHologram);
            double required = requiredLookDot(distance, estimateHologramRadius(view, hologram));

            // A larger dot means the aim point is nearer the centre of the view.
            if (dot >= required && dot > bestDot) {
                bestDot = dot;
                bestId = hologram.getId();
            }
        }

        return bestId != null ? new HoverTarget(bestId, -1) : null;
    }

    private static boolean isLookAligned(
            @NotNull Location eye,
            @NotNull Vector eyeDir,
            @NotNull Location aimPoint,
            @NotNull PlayerHologramView view,
            @NotNull HologramImpl hologram
    ) {
        Vector toHologram = aimPoint.toVector().subtract(eye.toVector());
        double distance = toHologram.length();
        if (distance < 0.1) return true;

        toHologram.normalize();
        double dot = eyeDir.dot(toHologram);
        return dot >= requiredLookDot(distance, estimateHologramRadius(view, hologram));
    }

    /**
     * Turns a size and distance into a minimum cosine. Radius 0.5 at distance 10: atan2 gives
     * about 2.86°, plus 1.25 is 4.11°, so the dot must be at least about 0.9974. At distance 2 the
     * angle is capped at 5° (0.9962); at distance 100 with radius 0.15 it is raised to 2.5°
     * (0.99905).
     */
    private static double requiredLookDot(double distance, double radius) {
        // A floor of 0.15 keeps tiny or zero estimates from shrinking the cone to its minimum at
        // short range.
        double safeRadius = Math.max(radius, 0.15);
        double angle = Math.atan2(safeRadius, distance);
        angle += Math.toRadians(LOOK_PADDING_DEGREES);
        angle = Math.min(angle, Math.toRadians(MAX_LOOK_ANGLE_DEGREES));
        angle = Math.max(angle, Math.toRadians(MIN_LOOK_ANGLE_DEGREES));
        return Math.cos(angle);
    }

    /**
     * Uses the first source that yields a size: half the larger side of a valid click hitbox
     * (width 2, height 1 gives 1.0), then the largest half-extent among valid text displays with
     * positive size, then a value from the page's line count and the transform scale.
     */
    private static double estimateHologramRadius(@NotNull PlayerHologramView view, @NotNull HologramImpl hologram) {
        HologramEntity activeEntities = view.activeEntities();
        if (activeEntities != null) {
            Interaction hitbox = activeEntities.clickHitbox();
            if (hitbox != null && hitbox.isValid()) {
                return Math.max(hitbox.getInteractionWidth(), hitbox.getInteractionHeight()) * 0.5;
            }

            double maxExtent = 0;
            for (Entity entity : activeEntities.asMap().values()) {
                if (entity instanceof TextDisplay td && td.isValid()) {
                    float width = td.getDisplayWidth();
                    float height = td.getDisplayHeight();
                    if (width > 0 && height > 0) {
                        maxExtent = Math.max(maxExtent, Math.max(width, height) * 0.5);
                    }
                }
            }
            if (maxExtent > 0) return maxExtent;
        }

        float scale = hologram.getTransform().scale();
        int lineCount = Math.max(1, hologram.getPage(view.currentPageIndex()).getLines().size());
        // The line count is at least 1 and the height at least 1.25 times the scale, so an empty
        // page still gets a usable radius.
        return Math.max(lineCount * HologramLineLayout.BASE_LINE_HEIGHT * scale, 1.25f * scale) * 0.5;
    }

    private static @NotNull Location entityAimPoint(
            @NotNull Entity hitEntity,
            @NotNull PlayerHologramView view,
            @NotNull HologramImpl hologram
    ) {
        // The display's location is lifted by half its height to aim at its middle.
        if (hitEntity instanceof TextDisplay td && td.isValid()) {
            Location center = td.getLocation().clone();
            center.add(0, td.getDisplayHeight() * 0.5, 0);
            return center;
        }
        if (hitEntity instanceof Interaction hitbox && hitbox.isValid()) {
            Location center = hitbox.getLocation().clone();
            center.add(0, hitbox.getInteractionHeight() * 0.5, 0);
            return center;
        }
        // Other entity types aim at the same point the look-direction scan uses.
        return resolveAimPoint(view, hologram);
    }

    private static @NotNull Location resolveAimPoint(
            @NotNull PlayerHologramView view,
            @NotNull HologramImpl hologram
    ) {
        HologramEntity activeEntities = view.activeEntities();
        if (activeEntities != null) {
            Interaction hitbox = activeEntities.clickHitbox();
            if (hitbox != null && hitbox.isValid()) {
                Location center = hitbox.getLocation().clone();
                center.add(0, hitbox.getInteractionHeight() * 0.5, 0);
                return center;
            }
        }
        // With no valid hitbox the hologram anchor is the aim point.
        return hologram.getLocation();
    }

    private static @Nullable HoverTarget resolveTargetFromHit(
            @NotNull Player player,
            @NotNull HologramRegistryImpl registry,
            @NotNull Entity hitEntity
    ) {
        HologramEntityTags tags = registry.entityTags();
        String hologramId = tags.readHologramId(hitEntity).orElse(null);
        if (hologramId == null) return null;

        UUID owner = tags.readOwnerUuid(hitEntity);
        // The owner is checked again because this method does not rely on the ray-trace filter.
        if (owner == null || !owner.equals(player.getUniqueId())) return null;

        HologramImpl hologram = registry.resolveHologramImpl(hologramId).orElse(null);
        if (hologram == null || !hasHoverEffects(hologram)) return null;

        PlayerHologramView view = hologram.getView(player.getUniqueId());
        if (view == null || view.isTransitionActive()) return null;

        // Entities without a line index tag give -1 and those without a zone tag give a null zone
        // id.
        int lineIndex = tags.readLineIndex(hitEntity).orElse(-1);
        String zoneId = tags.readZoneId(hitEntity).orElse(null);
        return new HoverTarget(hologram.getId(), lineIndex, zoneId);
    }

    private static boolean hasHoverEffects(@NotNull HologramImpl hologram) {
        return hologram.isHoverScaleEnabled() || hologram.isHoverGlowEnabled();
    }

    /**
     * Returns 0 when no hover-enabled hologram has a view for this player.
     */
    static double computeMaxRayDistance(@NotNull Player player, @NotNull HologramRegistryImpl registry) {
        UUID owner = player.getUniqueId();
        return registry.getHologramImpls().stream()
                .filter(HoverLookDetection::hasHoverEffects)
                .filter(impl -> impl.getView(owner) != null)
                .mapToDouble(HologramImpl::getVisibilityDistance)
                .max()
                .orElse(0D);
    }
}
