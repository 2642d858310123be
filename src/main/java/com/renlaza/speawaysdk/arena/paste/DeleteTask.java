/*
 * Clears a box-shaped volume to air a slice at a time, as a task run once per tick. The x, y, z
 * fields are a cursor that persists between runs, so each run resumes where the last stopped and
 * clears at most the paster's blocksPerTick blocks. The future is completed when the cursor passes
 * maxX, or completed exceptionally if anything throws.
 */
package com.renlaza.speawaysdk.arena.paste;

import com.renlaza.speawaysdk.arena.model.BoundingVolume;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

class DeleteTask extends BukkitRunnable {

    final BoundingVolume bounds;
    final CompletableFuture<Void> future;
    final World world;
    final TickedBlockPaster paster;
    private int x, y, z;

    DeleteTask(TickedBlockPaster paster, BoundingVolume bounds, CompletableFuture<Void> future, World world) {
        this.paster = paster;
        this.bounds = bounds;
        this.future = future;
        this.world = world;
        this.x = bounds.minX();
        this.y = bounds.minY();
        this.z = bounds.minZ();
    }

    @Override
    public void run() {
        try {
            for (int i = 0; i < paster.blocksPerTick; i++) {
                // Completion is tested before each block rather than after the loop, so if the
                // last block is cleared on the final pass of a run, the future completes on the
                // next tick. If minX > maxX, the first run completes at once.
                if (x > bounds.maxX()) {
                    future.complete(null);
                    cancel();
                    return;
                }
                world.getBlockAt(x, y, z).setType(Material.AIR, false);

                // Advance Z first, then Y, then X.
                z++;
                // Z wraps to minZ and carries into Y, and Y wraps to minY and carries into X, like
                // an odometer.
                if (z > bounds.maxZ()) {
                    z = bounds.minZ();
                    y++;
                    if (y > bounds.maxY()) {
                        y = bounds.minY();
                        x++;
                    }
                }
            }
        } catch (Throwable t) {
            future.completeExceptionally(t);
            cancel();
        }
    }
}
