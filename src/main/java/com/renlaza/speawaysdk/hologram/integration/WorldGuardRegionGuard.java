/*
 * Decides per location whether a hologram may be shown. The constructor normalizes region names
 * once; allows checks isActive, then regionIdsAt reflects through WorldGuard for the region ids at
 * the location and matches them against that set; logBlockedSpawn reuses allows. failureLogged is
 * shared by all lookups of one instance.
 */
package com.renlaza.speawaysdk.hologram.integration;

import com.renlaza.speawaysdk.hologram.config.HologramConfig;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps holograms hidden inside the WorldGuard regions named in the config. WorldGuard is a soft
 * dependency reached by reflection; without it (or with the check off) every location is allowed.
 */
public final class WorldGuardRegionGuard {

    private final Plugin plugin;
    private final boolean enabled;
    /**
     * Stripped and lower-cased; repeats in the config collapse, and an empty set keeps the guard
     * inactive.
     */
    private final Set<String> hiddenRegions = new HashSet<>();
    /**
     * Set by the first failed lookup and never reset.
     */
    private boolean failureLogged;

    public WorldGuardRegionGuard(@NotNull Plugin plugin, @NotNull HologramConfig config) {
        this.plugin = plugin;
        this.enabled = config.worldGuardRegionCheck();
        for (String region : config.hiddenRegions()) {
            hiddenRegions.add(region.strip().toLowerCase(Locale.ROOT));
        }
    }

    /** True while the check is on, regions are listed and WorldGuard is enabled. */
    public boolean isActive() {
        if (!enabled || hiddenRegions.isEmpty()) {
            return false;
        }
        // Looked up on each call, so WorldGuard being disabled later switches the check off.
        Plugin worldGuard = plugin.getServer().getPluginManager().getPlugin("WorldGuard");
        return worldGuard != null && worldGuard.isEnabled();
    }

    public boolean allows(@NotNull Location location) {
        // Worldless locations and an inactive guard are allowed before any reflection runs.
        if (location.getWorld() == null || !isActive()) {
            return true;
        }
        for (String region : regionIdsAt(location)) {
            // Lower-cased to match the normalized set: region "Spawn" matches config entry " spawn
            // ".
            if (hiddenRegions.contains(region.toLowerCase(Locale.ROOT))) {
                return false;
            }
        }
        return true;
    }

    public void logBlockedSpawn(@NotNull String hologramId, @NotNull Location location) {
        // Repeats the full region lookup; allowed locations log nothing.
        if (!allows(location)) {
            plugin.getLogger().info("Hologram '" + hologramId + "' stands in a hidden WorldGuard region and is not shown.");
        }
    }

    /**
     * WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery()
     * .getApplicableRegions(BukkitAdapter.adapt(location)), then each region's id. A failure is
     * logged once and counts as no region.
     */
    private Set<String> regionIdsAt(Location location) {
        Set<String> ids = new HashSet<>();
        try {
            Plugin worldGuard = plugin.getServer().getPluginManager().getPlugin("WorldGuard");
            // WorldGuard's class loader resolves its own and WorldEdit's classes, which this
            // plugin never compiles against.
            ClassLoader loader = worldGuard.getClass().getClassLoader();
            Object instance = Class.forName("com.sk89q.worldguard.WorldGuard", true, loader)
                    .getMethod("getInstance").invoke(null);
            Object platform = call(instance, "getPlatform");
            Object container = call(platform, "getRegionContainer");
            Object query = call(container, "createQuery");
            Object weLocation = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter", true, loader)
                    .getMethod("adapt", Location.class).invoke(null, location);
            Object regions = null;
            // Matched by name and by whether the single parameter accepts the adapted location,
            // since that type is only known at runtime; the first match wins.
            for (Method method : query.getClass().getMethods()) {
                if (method.getName().equals("getApplicableRegions") && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(weLocation)) {
                    regions = method.invoke(query, weLocation);
                    break;
                }
            }
            // Without a matching method, regions stays null, the set stays empty and the location
            // is allowed.
            if (regions instanceof Iterable<?> iterable) {
                for (Object region : iterable) {
                    ids.add(String.valueOf(call(region, "getId")));
                }
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            if (!failureLogged) {
                failureLogged = true;
                plugin.getLogger().warning("WorldGuard region lookup failed: " + e);
            }
        }
        return ids;
    }

    private static Object call(Object target, String method) throws ReflectiveOperationException {
        return target.getClass().getMethod(method).invoke(target);
    }
}
