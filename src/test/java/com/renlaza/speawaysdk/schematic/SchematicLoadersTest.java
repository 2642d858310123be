/*
 * Checks that SchematicLoaders.createDefault returns a NativeSchematicLoader here and that it
 * reads a schematic file into its dimensions. It also checks that a paste requested off the main
 * thread is applied on later server ticks, at the block under the given location.
 */
package com.renlaza.speawaysdk.schematic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlaza.speawaysdk.arena.ArenaEngineTest;
import com.renlaza.speawaysdk.arena.SchematicParsingTest;
import com.renlaza.speawaysdk.schematic.impl.NativeSchematicLoader;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.World;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.paper.StandInServer;

class SchematicLoadersTest {

    @TempDir
    Path dir;

    @Test
    void withoutFaweTheNativeLoaderLoadsAndPastesAtTheLocation() throws Exception {
        StandInServer server = StandInServer.start(dir);
        try {
            SchematicLoader loader = SchematicLoaders.createDefault(server.loadPlugin(ArenaEngineTest.UserPlugin.class));
            assertInstanceOf(NativeSchematicLoader.class, loader);
            // The file is written from SchematicParsingTest's palette and blocks, giving a box 3
            // wide, 2 high and 2 long.
            Schematic schematic = loader.load(SchematicParsingTest.write(dir.resolve("box.schem"), SchematicParsingTest.PALETTE, SchematicParsingTest.BLOCKS));
            assertEquals(List.of(3, 2, 2), List.of(schematic.width(), schematic.height(), schematic.length()));

            World world = server.getWorld("world");
            // Called off the main thread, the blocks are set on the next tick.
            CompletableFuture<Void> paste = CompletableFuture.supplyAsync(() -> loader.paste(schematic, new Location(world, 10.7, 70, -5.5))).get();
            assertTrue(server.tickUntil(paste::isDone, Duration.ofSeconds(10)));
            paste.join();

            Map<String, String> placed = new TreeMap<>();
            // The scan reaches past the box on every side, so blocks placed outside it would also
            // be caught.
            for (int x = 9; x <= 13; x++) for (int y = 69; y <= 72; y++) for (int z = -7; z <= -3; z++) {
                String state = world.getBlockAt(x, y, z).getBlockData().getAsString();
                // Keys are offsets from the block under the location. 10.7 floors to 10 and -5.5
                // floors to -6, so the block at (10,70,-6) becomes key "0,0,0".
                if (!state.equals("minecraft:air")) placed.put((x - 10) + "," + (y - 70) + "," + (z + 6), state);
            }
            assertEquals(SchematicParsingTest.EXPECTED, placed);
        } finally {
            server.stop();
        }
    }
}
