// Stand-in for the Velocity API type com.velocitypowered.api.event.EventManager: listener registration and firing (standin.velocity.StandInEventManager).
package com.velocitypowered.api.event;

import java.util.concurrent.CompletableFuture;

public interface EventManager {

    /** Registers every {@link Subscribe} method of {@code listener} for {@code plugin}. */
    void register(Object plugin, Object listener);

    /** Delivers {@code event} to every handler of its type; the future completes once they have run. */
    <E> CompletableFuture<E> fire(E event);
}
