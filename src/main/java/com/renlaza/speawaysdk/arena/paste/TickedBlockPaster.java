/*
 * Pastes lists of relative block entries and clears box-shaped volumes, spreading the block
 * changes over several server ticks. Each operation first collects the distinct chunk columns it
 * touches and loads them asynchronously. Only after all of them are loaded does it start a task
 * that repeats every tick on the plugin's scheduler and handles at most blocksPerTick blocks per
 * run. The returned future fails if loading or any block change fails.
 */
package com.renlaza.speawaysdk.arena.paste;

import com.renlaza.speawaysdk.arena.model.BlockEntry;
import com.renlaza.speawaysdk.arena.model.BoundingVolume;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.bukkit.World;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public final class TickedBlockPaster {

    private final Plugin plugin;
    final int blocksPerTick;

    public TickedBlockPaster(@NotNull Plugin plugin, int blocksPerTick) {
        this.plugin = plugin;
        // A value of zero or below becomes 1, so the tasks always make progress.
        this.blocksPerTick = Math.max(1, blocksPerTick);
    }

    // The trailing seed argument is not used.
    public TickedBlockPaster(@NotNull Plugin plugin, int blocksPerTick, int seed) {
        this(plugin, blocksPerTick);
    }

    @NotNull
    public CompletableFuture<Void> preloadChunks(
            @NotNull World world,
            @NotNull List<BlockEntry> blocks,
            int originX, int originY, int originZ) {

        // With no entries there are no chunks to load, so this returns an already-completed
        // future.
        if (blocks.isEmpty()) {
            return CompletableFuture.completedFuture(null);
        }

        Set<Long> keys = new HashSet<>();
        for (BlockEntry e : blocks) {
            int x = originX + e.relX();
            int z = originZ + e.relZ();
            // An arithmetic shift by 4 floor-divides by 16, so negative coordinates map to the
            // right chunk. For example, x = -1 gives chunk -1, not 0.
            keys.add(toChunkKey(x >> 4, z >> 4));
        }

        // allOf completes only when every chunk future has completed, and it completes
        // exceptionally if any of them fails.
        return CompletableFuture.allOf(
                keys.stream()
                        .map(k -> world.getChunkAtAsync(
                                chunkXFromKey(k), chunkZFromKey(k), true))
                        .toArray(CompletableFuture[]::new));
    }


    @NotNull
    public CompletableFuture<Void> paste(
            @NotNull List<BlockEntry> blocks,
            @NotNull World world,
            int originX, int originY, int originZ) {

        // List.copyOf takes a snapshot, so changes the caller makes to its list while the paste is
        // running do not affect it.
        PasteJob job = new PasteJob(world, originX, originY, originZ,
                List.copyOf(blocks), blocksPerTick);

        // thenCompose starts the tick task only after preloading succeeds. If loading fails,
        // runPaste never runs and the returned future fails.
        return preloadChunks(world, job.blocks(), originX, originY, originZ)
                .thenCompose(v -> runPaste(job));
    }

    @NotNull
    public CompletableFuture<Void> paste(
            @NotNull List<BlockEntry> blocks,
            @NotNull World world,
            int originX, int originY, int originZ, int seed) {
        return paste(blocks, world, originX, originY, originZ);
    }

    @NotNull
    public CompletableFuture<Void> delete(@NotNull BoundingVolume volume, @NotNull World world, int seed) {
        return delete(volume, world);
    }

    @NotNull
    public CompletableFuture<Void> delete(
            @NotNull BoundingVolume volume,
            @NotNull World world) {

        return preloadChunks(world, volume)
                .thenCompose(v -> runDelete(volume, world));
    }

    private CompletableFuture<Void> runPaste(PasteJob job) {
        CompletableFuture<Void> result = new CompletableFuture<>();
        // Delay 0 and period 1 make the task run every tick until it cancels itself.
        new PasteTask(job, result).runTaskTimer(plugin, 0L, 1L);
        return result;
    }

    private CompletableFuture<Void> runDelete(
            BoundingVolume volume, World world) {
        CompletableFuture<Void> result = new CompletableFuture<>();
        new DeleteTask(this, volume, result, world).runTaskTimer(plugin, 0L, 1L);
        return result;
    }

    private CompletableFuture<Void> preloadChunks(
            World world, BoundingVolume volume) {
        Set<Long> keys = new HashSet<>();
        // Covers every chunk column the box overlaps. For example, minX -5 and maxX 20 give cx
        // from -1 to 1.
        for (int cx = volume.minX() >> 4; cx <= volume.maxX() >> 4; cx++) {
            for (int cz = volume.minZ() >> 4; cz <= volume.maxZ() >> 4; cz++) {
                keys.add(toChunkKey(cx, cz));
            }
        }
        return CompletableFuture.allOf(
                keys.stream()
                        .map(k -> world.getChunkAtAsync(
                                chunkXFromKey(k), chunkZFromKey(k), true))
                        .toArray(CompletableFuture[]::new));
    }

    // Chunk X in the high 32 bits, chunk Z in the low 32 bits.
    private static long toChunkKey(int cx, int cz) {
        // The mask stops a negative cz from sign-extending over the high half. For example, cx 1
        // and cz -1 give 0x00000001FFFFFFFF.
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }

    private static int chunkXFromKey(long key) {
        // The signed shift brings back negative cx values.
        return (int) (key >> 32);
    }

    private static int chunkZFromKey(long key) {
        // Truncating to the low 32 bits restores cz, so 0xFFFFFFFF becomes -1.
        return (int) key;
    }
}
