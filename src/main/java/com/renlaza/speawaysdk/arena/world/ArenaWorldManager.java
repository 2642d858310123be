package com.renlaza.speawaysdk.arena.world;

import java.util.concurrent.CompletableFuture;

import org.bukkit.World;
import org.jetbrains.annotations.NotNull;

/**
 * Loads or creates the arena worlds; the trailing int arguments are not used.
 */
public interface ArenaWorldManager {

    /**
     * The world where admins build and set up templates.
     */
    @NotNull
    CompletableFuture<World> ensureStagingWorld(int key);

    /**
     * The world that hosts every arena slot.
     */
    @NotNull
    CompletableFuture<World> ensureInstanceWorld(int key);
}
