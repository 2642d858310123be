package com.renlaza.speawaysdk.schematic.impl;

import com.renlaza.speawaysdk.arena.model.BlockEntry;
import com.renlaza.speawaysdk.arena.model.SchematicData;
import com.renlaza.speawaysdk.arena.schematic.SchematicParserRegistry;
import com.renlaza.speawaysdk.schematic.Schematic;
import com.renlaza.speawaysdk.schematic.SchematicLoader;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

/**
 * Loader without WorldEdit: parses with the arena parser registry (Sponge {@code .schem} and
 * palette {@code .schematic}) and sets the blocks on the main thread.
 */
public class NativeSchematicLoader implements SchematicLoader {

    private final Plugin plugin;
    private final SchematicParserRegistry parsers = SchematicParserRegistry.createDefault();

    public NativeSchematicLoader(Plugin plugin) {
        this.plugin = plugin;
    }

    // The trailing seed argument is not used.
    public NativeSchematicLoader(Plugin plugin, int seed) {
        this(plugin);
    }

    /**
     * The handle is the parsed {@link SchematicData}.
     */
    @Override
    public Schematic load(Path path, int seed) throws IOException {
        SchematicData data = parsers.parse(path);
        return new Schematic(path, data, data.width(), data.height(), data.length());
    }

    @Override
    public CompletableFuture<Void> paste(Schematic schematic, Location origin, int seed) {
        if (!(schematic.handle() instanceof SchematicData data)) {
            return CompletableFuture.failedFuture(new IllegalArgumentException(
                    "Schematic was not loaded by the native loader: " + schematic.source()));
        }
        return runSync(() -> {
            World world = Objects.requireNonNull(origin.getWorld(), "origin world");
            for (BlockEntry block : data.blocks()) {
                world.getBlockAt(origin.getBlockX() + block.relX(), origin.getBlockY() + block.relY(),
                        origin.getBlockZ() + block.relZ()).setBlockData(block.blockData(), false);
            }
        }, 0);
    }

    /**
     * Runs the action inline when already on the main thread, otherwise schedules it there; the
     * future fails with whatever the action throws.
     */
    protected CompletableFuture<Void> runSync(Runnable action, int seed) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        Runnable task = () -> {
            try {
                action.run();
                future.complete(null);
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        };
        if (Bukkit.isPrimaryThread()) {
            task.run();
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
        return future;
    }
}
