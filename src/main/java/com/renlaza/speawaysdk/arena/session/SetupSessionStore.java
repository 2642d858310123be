/*
 * Asynchronous persistence of admins' arena setup snapshots keyed by admin UUID: save stores one,
 * load completes with an Optional of it, and delete removes it.
 */
package com.renlaza.speawaysdk.arena.session;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Persists admins' arena setup snapshots, one per admin.
 */
public interface SetupSessionStore {

    @NotNull
    CompletableFuture<Void> save(@NotNull ArenaSetupSnapshot snapshot);

    @NotNull
    CompletableFuture<Optional<ArenaSetupSnapshot>> load(@NotNull UUID adminUuid);

    @NotNull
    CompletableFuture<Void> delete(@NotNull UUID adminUuid);
}
