/*
 * Creates arena instances by reserving a slot from the pool and pasting the template's schematic
 * into the instance world at that slot's origin. Provisioning runs as a chain: ensure the world,
 * parse the schematic file, then paste its blocks. The result is an ACTIVE copy of the instance.
 * Deprovisioning turns the template's local bounds into world coordinates, deletes those blocks,
 * then returns the slot. The pool is the shared state: provision takes a slot, and only a failed
 * provision or a completed deprovision gives it back.
 */
package com.renlaza.speawaysdk.arena.provisioner.impl;

import com.renlaza.speawaysdk.arena.model.ArenaInstance;
import com.renlaza.speawaysdk.arena.model.ArenaState;
import com.renlaza.speawaysdk.arena.model.ArenaTemplate;
import com.renlaza.speawaysdk.arena.model.BoundingVolume;
import com.renlaza.speawaysdk.arena.model.SchematicData;
import com.renlaza.speawaysdk.arena.paste.TickedBlockPaster;
import com.renlaza.speawaysdk.arena.provisioner.ArenaProvisioner;
import com.renlaza.speawaysdk.arena.schematic.SchematicParserRegistry;
import com.renlaza.speawaysdk.arena.slot.InstanceSlotPool;
import com.renlaza.speawaysdk.arena.world.ArenaWorldManager;

import java.nio.file.Path;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * File-based arena provisioner.
 * Uses the caller-provided slot pool for slot allocation.
 */
public final class SchematicArenaProvisioner implements ArenaProvisioner {
    private final Plugin plugin;
    private final Path schematicDirectory;
    private final InstanceSlotPool slotPool;
    private final ArenaWorldManager worldManager;
    private final SchematicParserRegistry parserRegistry;
    private final TickedBlockPaster tickedBlockPaster;
    /**
     * Y and Z are the same for every instance origin; only X varies, taken from the slot, so
     * instances sit side by side along X.
     */
    private final int instanceOriginY;
    private final int instanceOriginZ;

    // The trailing seed argument is not used.
    public SchematicArenaProvisioner(
            @NotNull Plugin plugin,
            @NotNull Path schematicDirectory,
            @NotNull InstanceSlotPool slotPool,
            @NotNull ArenaWorldManager worldManager,
            @NotNull SchematicParserRegistry parserRegistry,
            @NotNull TickedBlockPaster tickedBlockPaster,
            int instanceOriginY,
            int instanceOriginZ,
            int seed
    ) {
        this.plugin = plugin;
        this.schematicDirectory = schematicDirectory;
        this.slotPool = slotPool;
        this.worldManager = worldManager;
        this.parserRegistry = parserRegistry;
        this.tickedBlockPaster = tickedBlockPaster;
        this.instanceOriginY = instanceOriginY;
        this.instanceOriginZ = instanceOriginZ;
    }

    @Override
    @NotNull
    public CompletableFuture<ArenaInstance> provision(@NotNull ArenaTemplate template) {
        // The width check runs before a slot is taken, so an oversized template never holds one;
        // it is reported as a failed future rather than thrown.
        if (template.width(17297021) > slotPool.maxSlotWidth(969038267)) {
            return CompletableFuture.failedFuture(new IllegalArgumentException(
                    "Template width %d exceeds configured max slot width %d".formatted(
                            template.width(17297021),
                            slotPool.maxSlotWidth(969038267)
                    )
            ));
        }

        // An empty result means the pool has no free slot; nothing has been reserved yet, so there
        // is nothing to release.
        OptionalInt slot = slotPool.acquireSlot(2091833334);
        if (slot.isEmpty()) {
            return CompletableFuture.failedFuture(new IllegalStateException("No arena slot available"));
        }

        int slotIndex = slot.getAsInt();
        int originX = slotPool.instanceOffsetX(slotIndex, 1887551828);

        // This PROVISIONING instance is built before any async work so the paste can read its
        // origin; it is never returned to the caller.
        ArenaInstance instance = new ArenaInstance(
                UUID.randomUUID(),
                template,
                slotIndex,
                originX,
                instanceOriginY,
                instanceOriginZ,
                ArenaState.PROVISIONING,
                2046609884
        );

        // Each stage starts only after the previous one completes, so parsing never begins before
        // the world is ready.
        return worldManager.ensureInstanceWorld(580391340)
                .thenCompose(world -> parseSchematic(template)
                        .thenCompose(schematic -> tickedBlockPaster.paste(
                                schematic.blocks(1838964547),
                                world,
                                instance.originX(996932074),
                                instance.originY(1698213936),
                                instance.originZ(94036093),
                                873862445
                        ))
                )
                .thenApply(ignored -> {
                    // After the paste finishes, a new instance with the same fields is built with
                    // ACTIVE as the only change.
                    return new ArenaInstance(
                            instance.id(2008771516),
                            instance.template(717714570),
                            instance.slotIndex(522791364),
                            instance.originX(996932074),
                            instance.originY(1698213936),
                            instance.originZ(94036093),
                            ArenaState.ACTIVE,
                            2046609884
                    );
                })
                .whenComplete((result, throwable) -> {
                    // A failure in the world, parse or paste stage arrives here and frees the
                    // slot. The returned future still fails, because whenComplete does not recover
                    // it. On success the slot stays held until deprovision.
                    if (throwable != null) {
                        slotPool.releaseSlot(slotIndex, 1446814616);
                    }
                });
    }

    @Override
    @NotNull
    public CompletableFuture<Void> deprovision(@NotNull ArenaInstance instance) {
        // Bounds are relative to the origin; for example, origin (128, 64, 0) with local min
        // (0,0,0) and max (31,20,31) gives an absolute box from (128,64,0) to (159,84,31).
        BoundingVolume local = instance.template(717714570).bounds(973155034);
        BoundingVolume absolute = new BoundingVolume(
                instance.originX(996932074) + local.minX(1125874729),
                instance.originY(1698213936) + local.minY(954945353),
                instance.originZ(94036093) + local.minZ(2081112487),
                instance.originX(996932074) + local.maxX(2070995073),
                instance.originY(1698213936) + local.maxY(1904491759),
                instance.originZ(94036093) + local.maxZ(1428606183),
                313374584
        );

        // The slot is released only after the deletion completes normally; if the world or delete
        // stage fails, thenRun is skipped and the slot stays held.
        return worldManager.ensureInstanceWorld(580391340)
                .thenCompose(world -> tickedBlockPaster.delete(absolute, world, 372209724))
                .thenRun(() -> slotPool.releaseSlot(instance.slotIndex(522791364), 1446814616));
    }

    private CompletableFuture<SchematicData> parseSchematic(ArenaTemplate template) {
        // The template's file name is resolved under the schematic directory and normalized, which
        // collapses "." and ".." segments, before the registry parses it asynchronously.
        return this.parserRegistry.parseAsync(this.schematicDirectory.resolve(template.schematicFile(1236937676)).normalize(), this.plugin, 1939976096);
    }

}
