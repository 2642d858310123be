package com.renlaza.speawaysdk.hologram.visibility;

import com.renlaza.speawaysdk.hologram.api.HologramVisibility;
import com.renlaza.speawaysdk.hologram.config.HologramConfig;
import com.renlaza.speawaysdk.hologram.core.DisplayEntitySpawner;
import com.renlaza.speawaysdk.hologram.core.HologramEntityTags;
import com.renlaza.speawaysdk.hologram.core.PlayerHologramView;
import com.renlaza.speawaysdk.hologram.impl.HologramImpl;
import com.renlaza.speawaysdk.hologram.impl.HologramRegistryImpl;
import com.renlaza.speawaysdk.hologram.integration.WorldGuardRegionGuard;
import com.renlaza.speawaysdk.hologram.placeholder.PlaceholderResolver;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Decides who may see which hologram and creates or removes the per-player views.
 */
public final class VisibilityController {

    private final Plugin plugin;
    private final HologramRegistryImpl registry;
    private final HologramConfig config;
    private final WorldGuardRegionGuard regionGuard;
    private final DisplayEntitySpawner spawner;
    private final Map<UUID, PlayerViewState> states = new ConcurrentHashMap<>();
    /** Per-player overrides by lower-cased hologram id: shown via showFor, hidden via hideFor. */
    private final Map<UUID, Set<String>> shown = new ConcurrentHashMap<>();
    private final Map<UUID, Set<String>> hidden = new ConcurrentHashMap<>();

    public VisibilityController(@NotNull Plugin plugin, @NotNull HologramRegistryImpl registry,
                                @NotNull HologramConfig config, @NotNull HologramEntityTags tags,
                                @NotNull PlaceholderResolver placeholders,
                                @NotNull WorldGuardRegionGuard regionGuard) {
        this.plugin = plugin;
        this.registry = registry;
        this.config = config;
        this.regionGuard = regionGuard;
        this.spawner = new DisplayEntitySpawner(plugin, tags, placeholders);
    }

    public @NotNull PlayerViewState state(@NotNull Player player) {
        return states.computeIfAbsent(player.getUniqueId(), uuid -> new PlayerViewState());
    }

    /**
     * Distance aside, may this player have a view now? The hologram must be spawned and in the
     * player's world, not hidden for them (MANUAL needs showFor), allowed by the view permission
     * and the region guard, and within the per-player view cap; at the cap the farthest view is
     * dropped when it is farther than this hologram.
     */
    public boolean canSpawnView(@NotNull Player player, @NotNull HologramImpl hologram) {
        if (!hologram.isSpawned()) {
            return false;
        }
        Location location = hologram.getLocation();
        if (location.getWorld() == null || !location.getWorld().equals(player.getWorld())) {
            return false;
        }
        String key = hologram.getId().toLowerCase(Locale.ROOT);
        if (overrides(hidden, player).contains(key)) {
            return false;
        }
        if (hologram.getVisibility() == HologramVisibility.MANUAL && !overrides(shown, player).contains(key)) {
            return false;
        }
        String permission = hologram.getViewPermission();
        if (permission != null && !permission.isBlank() && !player.hasPermission(permission)) {
            return false;
        }
        if (!regionGuard.allows(location)) {
            return false;
        }
        int cap = config.maxViewsPerPlayer();
        if (cap > 0 && hologram.getView(player.getUniqueId()) == null
                && registry.countActiveViews(player) >= cap) {
            HologramImpl farthest = registry.findFarthestActiveView(player);
            if (farthest == null
                    || farthest.getLocation().distance(player.getLocation()) <= location.distance(player.getLocation())) {
                return false;
            }
            despawnView(player, farthest, true);
        }
        return true;
    }

    public boolean isWithinDistance(@NotNull Player player, @NotNull HologramImpl hologram) {
        Location location = hologram.getLocation();
        if (location.getWorld() == null || !location.getWorld().equals(player.getWorld())) {
            return false;
        }
        return location.distance(player.getLocation()) <= hologram.getVisibilityDistance();
    }

    /** Creates the player's view on their stored page; does nothing when one exists. */
    public void spawnView(@NotNull Player player, @NotNull HologramImpl hologram) {
        if (hologram.getView(player.getUniqueId()) != null) {
            return;
        }
        int page = state(player).getPageIndex(hologram.getId(), 0);
        if (page < 0 || page >= hologram.getPages().size()) {
            page = 0;
        }
        PlayerHologramView view = new PlayerHologramView(player.getUniqueId(), page, hologram, spawner, plugin);
        hologram.putView(player.getUniqueId(), view);
        view.spawnPage(player);
    }

    /**
     * Removes the player's view and its entities. With clearHover the player's hover effects are
     * reset too, so no hover target points at a view that is gone.
     */
    public void despawnView(@NotNull Player player, @NotNull HologramImpl hologram, boolean clearHover) {
        if (clearHover) {
            registry.hoverEffectTracker().clearPlayer(player.getUniqueId());
        }
        PlayerHologramView view = hologram.removeView(player.getUniqueId());
        if (view != null) {
            view.despawn();
        }
    }

    public void showFor(@NotNull Player player, @NotNull HologramImpl hologram) {
        String key = hologram.getId().toLowerCase(Locale.ROOT);
        overrides(hidden, player).remove(key);
        overrides(shown, player).add(key);
        if (hologram.getView(player.getUniqueId()) == null && isWithinDistance(player, hologram)
                && canSpawnView(player, hologram)) {
            spawnView(player, hologram);
        }
    }

    public void hideFor(@NotNull Player player, @NotNull HologramImpl hologram) {
        String key = hologram.getId().toLowerCase(Locale.ROOT);
        overrides(shown, player).remove(key);
        overrides(hidden, player).add(key);
        despawnView(player, hologram, true);
    }

    /** Drops the player's views of holograms that the region guard no longer allows. */
    public void refreshRegionVisibility(@NotNull Player player) {
        if (!regionGuard.isActive()) {
            return;
        }
        for (HologramImpl hologram : registry.getHologramImpls()) {
            if (hologram.getView(player.getUniqueId()) != null && !regionGuard.allows(hologram.getLocation())) {
                despawnView(player, hologram, true);
            }
        }
    }

    private static Set<String> overrides(Map<UUID, Set<String>> map, Player player) {
        return map.computeIfAbsent(player.getUniqueId(), uuid -> ConcurrentHashMap.newKeySet());
    }
}
