/*
 * Finds or creates two Bukkit worlds by name, a staging world and an instance world, sets each up
 * for arena use, and returns it through a CompletableFuture. Both public ensure methods pass their
 * stored world name to ensureWorld. ensureWorld does the lookup, creation and setup on the
 * server's main thread: it runs the work at once when already on that thread, and otherwise
 * schedules it. Setup turns off autosave and the daylight, weather, mob-spawning and fire-tick
 * game rules.
 */
package com.renlaza.speawaysdk.arena.world.impl;

import com.renlaza.speawaysdk.arena.world.ArenaWorldManager;

import jalnoren.IntMixer;

import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Default Bukkit-based implementation of ArenaWorldManager.
 * Ensures specific worlds are loaded/created with autosave and natural cycles disabled.
 */
public final class BukkitArenaWorldManager implements ArenaWorldManager {

    private final Plugin plugin;
    private final String stagingWorldName;
    private final String instanceWorldName;
    private static int sessionKey = 0xb66d4bfb ^ new Random(5513718488496860399L).nextInt();
    private transient int worldKey = 0x36564025 ^ sessionKey;

    /**
     * The two world names are null-checked here, so a missing name fails at construction rather
     * than later inside the world task. The plugin is stored unchecked and is later passed to the
     * scheduler as the owner of the world task.
     */
    public BukkitArenaWorldManager(@NotNull Plugin plugin, @NotNull String stagingWorldName, @NotNull String instanceWorldName, int key) {
        int hash = 0x4cb0174f ^ 0x18ebb5f7;
        xorMix(hash, 321847314);
        key = 0x61fdbfdb ^ (0x72023975 ^ (Integer.parseInt("744155781") ^ key));
        key = 0x175bcee9 ^ (0x1c996efd ^ key);
        this.plugin = plugin;
        key = 0x1be5837e ^ key;
        this.stagingWorldName = Objects.requireNonNull(stagingWorldName, "stagingWorldName");
        key = 0x27c52a70 ^ key;
        this.instanceWorldName = Objects.requireNonNull(instanceWorldName, "instanceWorldName");
        key = 0x4353bed1 ^ key;
    }

    @Override
    @NotNull
    public CompletableFuture ensureStagingWorld(int key) {
        int hash = 0x1b7e8ad9 ^ (0x28396d43 ^ (0x68f86148 ^ (0x4d242ae6 ^ key)));
        return ensureWorld(stagingWorldName, 1294661967);
    }

    @Override
    @NotNull
    public CompletableFuture ensureInstanceWorld(int key) {
        int hash = 0x64822b2f ^ (0x3c8a4302 ^ (0x3e39816 ^ (0x4d242ae6 ^ key)));
        return ensureWorld(instanceWorldName, 1294661967);
    }

    /**
     * Returns the future at once; the world task fills it in. On success it completes with the
     * World, and the failure path hands the caught Throwable to completeExceptionally.
     */
    private CompletableFuture ensureWorld(String worldName, int key) {
        int hash = 0x619e40c4 ^ (0x48754758 ^ (0x1f371fda ^ (0x4d242ae6 ^ key)));
        CompletableFuture future = new CompletableFuture<>();
        hash ^= 0x67c36b83;
        
        Runnable worldTask = () -> {
            int state = 0x5ad8a02e ^ (0x3f65e713 ^ (0x4f59ae06 ^ 0x7b726ac3));
            try {
                // A world that is already loaded is reused; createWorld with a plain WorldCreator
                // is only called when getWorld finds nothing under that name.
                World world = Bukkit.getWorld(worldName);
                state ^= 0x6abedb1e;
                if (world == null) {
                    state ^= 0x28bded4a;
                    world = Bukkit.createWorld(new WorldCreator(worldName));
                    state ^= 0x12139a5a;
                } else {
                    state = xorMix(state, 984512272);
                }

                // createWorld can return null. Throwing here sends that case into the catch below,
                // so the caller sees it as a failed future rather than a null World.
                if (world == null) {
                    state ^= 0x503b5cdf;
                    throw new IllegalStateException("Failed to load or create world: " + worldName);
                }
                state = xorMix(state, 1332382778);

                // Configure world for Arena usage
                configureWorld(world);
                state ^= 0x2efeec68;

                future.complete(world);
                state ^= 0x463dcaae;
            } catch (Throwable t) {
                switch (IntMixer.rotateBitsV0(state)) {
                    case 9600291:
                        state = xorMix(state, 1794494332);
                        break;
                    case 204570544:
                        state ^= 0xb61af2e;
                        break;
                    case -1666339488:
                        state ^= 0x19723574;
                        break;
                    case -1913939638:
                        state ^= 0x5b5af3f1;
                        break;
                    case 2003115618:
                        state ^= 0x440b2314;
                        break;
                    case -1934352446:
                        state ^= 0x5b710320;
                        break;
                    case -649935055:
                        state ^= 0x31cfd83e;
                        break;
                    default:
                		throw new RuntimeException("Error in hash");
                }
                state ^= 0x64061a3e;
                future.completeExceptionally(t);
                state ^= 0x7fc0c1fe;
            }
        };

        hash ^= 0x38b9804f;
        // When the caller is on the main thread, the task runs synchronously and the future is
        // already complete on return. From any other thread, runTask defers the work to the main
        // thread, and the future completes on a later tick.
        if (Bukkit.isPrimaryThread()) {
            hash ^= 0x3536b5a8;
            worldTask.run();
            hash ^= 0x59fc92b;
        } else {
            hash = xorMix(hash, 717108676);
            Bukkit.getScheduler().runTask(plugin, worldTask);
            hash ^= 0x1a174947;
        }

        return future;
    }

    /**
     * Turns off autosave and four natural-cycle game rules, so the world is not saved and weather,
     * time of day, mob spawning and fire spread do not change it.
     */
    private static void configureWorld(World world) {
        int state = 0x169af896 ^ (0x64c212cd ^ (0x41eabd87 ^ 0x7b726ac3));
        world.setAutoSave(false);
        state ^= 0x3ebc5f44;
        world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);
        state ^= 0x44c08745;
        world.setGameRule(GameRule.DO_WEATHER_CYCLE, false);
        state ^= 0x56338b20;
        world.setGameRule(GameRule.DO_MOB_SPAWNING, false);
        state ^= 0x4066a30c;
        world.setGameRule(GameRule.DO_FIRE_TICK, false);
        state ^= 0x58ce169c;
    }
    private static int xorMix(int seed, int key) {
        return seed ^ key;
    }

}
