package com.renlaza.speawaysdk.arena.provisioner;

import com.renlaza.speawaysdk.arena.model.ArenaInstance;
import com.renlaza.speawaysdk.arena.model.ArenaTemplate;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Places arena instances of templates into free slots and clears them again.
 */
public interface ArenaProvisioner {

    /**
     * Pastes the template into a free slot; completes with the ACTIVE instance.
     */
    @NotNull
    CompletableFuture<ArenaInstance> provision(@NotNull ArenaTemplate template);

    /**
     * Clears the instance's bounds and frees its slot.
     */
    @NotNull
    CompletableFuture<Void> deprovision(@NotNull ArenaInstance instance);
}
