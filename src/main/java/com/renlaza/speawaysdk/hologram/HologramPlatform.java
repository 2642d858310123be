/*
 * A process-wide static holder that starts and stops the hologram system. bootstrap creates the
 * data folders, copies old YAML records across, loads global animations, and builds the registry
 * with its store, placeholder resolver and region guard. It then spawns holograms, starts
 * animations and registers listeners. The registry field doubles as the initialized flag:
 * bootstrap refuses to run again until shutdown clears it, and the accessors throw while it is
 * null.
 */
package com.renlaza.speawaysdk.hologram;

import com.renlaza.speawaysdk.hologram.animation.AnimationManager;
import com.renlaza.speawaysdk.hologram.animation.global.GlobalAnimationRegistry;
import com.renlaza.speawaysdk.hologram.animation.global.YamlGlobalAnimationLoader;
import com.renlaza.speawaysdk.hologram.api.HologramRegistry;
import com.renlaza.speawaysdk.hologram.config.HologramConfig;
import com.renlaza.speawaysdk.hologram.impl.HologramRegistryImpl;
import com.renlaza.speawaysdk.hologram.integration.WorldGuardRegionGuard;
import com.renlaza.speawaysdk.hologram.interaction.HologramInteractionListener;
import com.renlaza.speawaysdk.hologram.interaction.HologramPlayerLifecycleListener;
import com.renlaza.speawaysdk.hologram.placeholder.PlaceholderResolver;
import com.renlaza.speawaysdk.hologram.store.impl.YamlHologramStore;
import com.renlaza.speawaysdk.messaging.BungeeCordMessenger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public final class HologramPlatform {

    /**
     * volatile so threads calling the accessors see the instance set by bootstrap or nulled by
     * shutdown.
     */
    private static volatile HologramRegistryImpl registry;
    private static volatile GlobalAnimationRegistry globalAnimations;
    /**
     * Kept so shutdown unregisters exactly the listeners this bootstrap registered; an empty list
     * rather than null means shutdown needs no null check.
     */
    private static volatile List<Listener> listeners = List.of();

    private HologramPlatform() {
    }

    public static void bootstrap(@NotNull Plugin plugin,
                                 @NotNull Path dataRoot,
                                 @NotNull HologramConfig hologramConfig) {
        if (registry != null) {
            throw new IllegalStateException("Hologram platform is already initialized");
        }

        try {
            Files.createDirectories(dataRoot);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not create hologram data root: " + dataRoot);
        }

        Path storeDir = dataRoot.resolve("holograms");
        try {
            Files.createDirectories(storeDir);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not create hologram storage directory: " + storeDir);
        }

        // Migration runs after the folders exist and before the registry and its store are built.
        migrateLegacyRenlazaSdkData(plugin, dataRoot);

        Path animationsFile = dataRoot.resolve("animations.yml");
        globalAnimations = YamlGlobalAnimationLoader.load(plugin, animationsFile);

        PlaceholderResolver placeholders = new PlaceholderResolver(globalAnimations);
        var regionGuard = new WorldGuardRegionGuard(plugin, hologramConfig);
        registry = new HologramRegistryImpl(
                plugin,
                new YamlHologramStore(dataRoot),
                placeholders,
                regionGuard,
                hologramConfig
        );

        // Only the steps after the registry exists are guarded, because shutdown does nothing
        // while registry is null.
        try {
            registry.spawnAll();
            registry.startPlatform();
            AnimationManager.getInstance().start(plugin, placeholders, globalAnimations, registry);
            registry.refreshGlobalAnimationViews();

            BungeeCordMessenger.ensureOutgoingChannel(plugin);
            // The listeners are stored before registering, so if a registration throws, shutdown
            // still unregisters those already registered.
            listeners = List.of(new HologramInteractionListener(registry), new HologramPlayerLifecycleListener(registry));
            for (Listener listener : listeners) {
                plugin.getServer().getPluginManager().registerEvents(listener, plugin);
            }
        } catch (RuntimeException e) {
            // A half-started platform is torn down, so a later bootstrap can run.
            shutdown();
            throw e;
        }

        plugin.getLogger().info("Hologram platform ready (storage=" + storeDir
                + ", animations=" + globalAnimations.size() + ").");
    }

    public static void shutdown() {
        if (registry == null) {
            return;
        }
        Plugin plugin = registry.plugin();
        // The plugin comes from the registry because shutdown takes no arguments, and the channel
        // is unregistered only when registered.
        if (plugin.getServer().getMessenger().isOutgoingChannelRegistered(plugin, "BungeeCord")) {
            plugin.getServer().getMessenger().unregisterOutgoingPluginChannel(plugin, "BungeeCord");
        }
        AnimationManager.getInstance().stop();
        // The listeners go too, so a later bootstrap does not handle every event twice.
        listeners.forEach(HandlerList::unregisterAll);
        listeners = List.of();
        registry.shutdown();
        // registry is cleared late, so isInitialized stays true until the rest of the teardown has
        // run.
        registry = null;
        globalAnimations = null;
    }

    public static void reloadAnimations(@NotNull Plugin plugin, @NotNull Path animationsFile) throws IOException {
        // Each field is read once into a local, so a shutdown on another thread between the check
        // and the use cannot yield a null.
        HologramRegistryImpl current = registry;
        GlobalAnimationRegistry animations = globalAnimations;
        if (current == null || animations == null) {
            throw new IllegalStateException("Hologram platform is not initialized");
        }
        // The same GlobalAnimationRegistry instance that was set at bootstrap is passed in, not
        // replaced, and the registry then refreshes its animation views.
        YamlGlobalAnimationLoader.reload(plugin, animations, animationsFile);
        current.refreshGlobalAnimationViews();
    }

    @NotNull
    public static HologramRegistry registry() {
        HologramRegistryImpl current = registry;
        if (current == null) {
            throw new IllegalStateException("Hologram platform is not initialized");
        }
        return current;
    }

    @NotNull
    public static GlobalAnimationRegistry globalAnimations() {
        GlobalAnimationRegistry animations = globalAnimations;
        if (animations == null) {
            throw new IllegalStateException("Hologram platform is not initialized");
        }
        return animations;
    }

    public static boolean isInitialized() {
        return registry != null;
    }

    /**
     * Copies hologram records from the RenlazaSDK plugin folder, unless the target
     * folder already holds any.
     */
    private static void migrateLegacyRenlazaSdkData(@NotNull Plugin plugin, @NotNull Path dataRoot) {
        // A null result means no plugin by that name is loaded, so there is nothing to migrate.
        var sdkPlugin = plugin.getServer().getPluginManager().getPlugin("RenlazaSDK");
        if (sdkPlugin == null) {
            return;
        }
        Path legacyDir = sdkPlugin.getDataFolder().toPath().resolve("holograms");
        Path targetDir = dataRoot.resolve("holograms");
        // RenlazaSDK bootstrapping in its own folder has nothing to migrate from itself.
        if (!Files.isDirectory(legacyDir)
                || legacyDir.toAbsolutePath().normalize().equals(targetDir.toAbsolutePath().normalize())) {
            return;
        }
        try {
            boolean hasYaml;
            // Any .yml already in the target folder stops the whole copy; for example, one
            // existing file means nothing is migrated.
            if (Files.isDirectory(targetDir)) {
                try (Stream<Path> stream = Files.list(targetDir)) {
                    hasYaml = stream.anyMatch(p -> p.toString().endsWith(".yml"));
                }
            } else {
                hasYaml = false;
                // A missing target folder is created so the copies below have somewhere to land.
                Files.createDirectories(targetDir);
            }
            if (hasYaml) {
                return;
            }
            try (Stream<Path> stream = Files.list(legacyDir)) {
                stream.filter(p -> p.toString().endsWith(".yml"))
                        .forEach(source -> {
                            try {
                                // The target held no .yml when copying began, so REPLACE_EXISTING
                                // matters only for same-named files; a failed file is logged and
                                // the rest still copy.
                                Files.copy(source, targetDir.resolve(source.getFileName()),
                                        StandardCopyOption.REPLACE_EXISTING);
                            } catch (IOException ex) {
                                plugin.getLogger().warning(
                                        "Legacy hologram migrate failed for " + source + ": " + ex.getMessage());
                            }
                        });
            }
            plugin.getLogger().info("Migrated legacy hologram records from RenlazaSDK to " + targetDir);
        } catch (IOException e) {
            // Listing a folder or creating the target failed; bootstrap carries on without
            // migrating.
            plugin.getLogger().warning("Legacy hologram migration skipped: " + e.getMessage());
        }
    }
}
