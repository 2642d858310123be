/*
 * Picks a schematic parser from an ordered list by asking each one whether it supports the path,
 * then parses either in one call or in two stages. In the async path, raw reading runs on a
 * background pool and block-data resolution runs on the Bukkit main thread. A path with no
 * matching parser yields an IOException, or a failed future in the async path.
 */
package com.renlaza.speawaysdk.arena.schematic;

import com.renlaza.speawaysdk.arena.model.SchematicData;
import com.renlaza.speawaysdk.arena.schematic.impl.MCEditSchematicParser;
import com.renlaza.speawaysdk.arena.schematic.impl.SpongeSchematicParser;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public final class SchematicParserRegistry {

    private final List<SchematicParser> parsers;

    public SchematicParserRegistry(@NotNull List<SchematicParser> parsers) {
        // The list is copied unchanged, so its order decides which parser wins when more than one
        // supports a path.
        this.parsers = List.copyOf(parsers);
    }

    @NotNull
    public static SchematicParserRegistry createDefault() {
        // Sponge is listed first, so it is asked before MCEdit.
        return new SchematicParserRegistry(List.of(
                new SpongeSchematicParser(),
                new MCEditSchematicParser()
        ));
    }

    @NotNull
    public SchematicData parse(@NotNull Path path) throws IOException {
        return findParser(path).parse(path);
    }

    /**
     * Asynchronous parsing:
     * - disk reading and NBT parsing on a background thread
     * - resolving block data on the Bukkit main thread
     */
    @NotNull
    public CompletableFuture<SchematicData> parseAsync(@NotNull Path path, @NotNull Plugin plugin) {
        SchematicParser parser;
        // The lookup runs on the caller's thread, so an unsupported path fails at once without
        // scheduling any work.
        try { parser = findParser(path); }
        catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }

        // With no executor given, this stage runs on the common ForkJoinPool. The checked
        // IOException is wrapped so the returned future completes exceptionally.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return parser.parseRaw(path);
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        }).thenCompose(raw -> {
            // thenCompose makes the returned future wait for the main-thread stage, not just the
            // background read.
            return runOnMainThread(plugin, () -> {
                try {
                    return parser.resolveBlockData(raw);
                } catch (IOException e) {
                    throw new CompletionException(e);
                }
            });
        });
    }

    // The trailing seed argument is not used.
    @NotNull
    public CompletableFuture<SchematicData> parseAsync(@NotNull Path path, @NotNull Plugin plugin, int seed) {
        return parseAsync(path, plugin);
    }

    @NotNull
    private SchematicParser findParser(@NotNull Path path) throws IOException {
        for (SchematicParser parser : parsers) {
            // The first parser that supports the path wins, and later ones are never asked.
            if (parser.supports(path)) return parser;
        }
        throw new IOException("No schematic parser found for file: " + path);
    }

    /**
     * Runs the action directly when already on the main thread, otherwise schedules it there.
     */
    @NotNull
    private static <T> CompletableFuture<T> runOnMainThread(
            @NotNull Plugin plugin,
            @NotNull Callable<T> action
    ) {
        var f = new CompletableFuture<T>();
        Runnable task = () -> {
            try {
                f.complete(action.call());
            } catch (Exception e) {
                f.completeExceptionally(e);
            }
        };
        if (Bukkit.isPrimaryThread()) {
            // The task runs inline, so the future is already complete when it is returned.
            task.run();
            return f;
        }
        // runTask defers the task to a later server tick, and the future completes only then.
        Bukkit.getScheduler().runTask(plugin, task);
        return f;
    }

}
