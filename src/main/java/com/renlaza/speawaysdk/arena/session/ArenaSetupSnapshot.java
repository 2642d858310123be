package com.renlaza.speawaysdk.arena.session;

import com.renlaza.speawaysdk.arena.model.BoundingVolume;
import com.renlaza.speawaysdk.arena.model.SpawnPoint;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Saved progress of an admin's arena setup session.
 */
public record ArenaSetupSnapshot(
        @NotNull UUID adminUuid,
        int stagingSlot,
        @NotNull ArenaSetupState state,
        @Nullable String selectedSchematic,
        @Nullable String templateName,
        @Nullable BoundingVolume stagingBounds,
        @NotNull List<SpawnPoint> spawnPoints,
        @NotNull Instant lastUpdatedAt) {
}
