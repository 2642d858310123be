/*
 * Places a fixed list of block entries, offset from the job's origin, over several ticks. The
 * index field persists between runs so each run continues from where the previous one stopped. The
 * future is completed once every entry is placed, or completed exceptionally on any error.
 */
package com.renlaza.speawaysdk.arena.paste;

import com.renlaza.speawaysdk.arena.model.BlockEntry;

import java.util.concurrent.CompletableFuture;

import org.bukkit.scheduler.BukkitRunnable;

class PasteTask extends BukkitRunnable {

    final PasteJob job;
    final CompletableFuture<Void> future;
    private int index;

    PasteTask(PasteJob job, CompletableFuture<Void> future) {
        this.job = job;
        this.future = future;
    }

    @Override
    public void run() {
        try {
            for (int i = 0; i < job.blocksPerTick(); i++) {
                // Stops early on the last partial batch. For example, 250 entries at 100 per tick
                // take three runs, and the third places 50.
                if (index >= job.blocks().size()) break;
                BlockEntry e = job.blocks().get(index++);
                job.world().getBlockAt(
                        job.originX() + e.relX(),
                        job.originY() + e.relY(),
                        job.originZ() + e.relZ()
                ).setBlockData(e.blockData(), false);
            }

            // Checked after the loop, so the task finishes in the same tick as its last block, and
            // an empty list finishes on its first run.
            if (index >= job.blocks().size()) {
                future.complete(null);
                cancel();
            }
        } catch (Throwable t) {
            future.completeExceptionally(t);
            cancel();
        }
    }
}
