/*
 * Writes small schematic files in NBT by hand, and checks that the default parser registry reads a
 * Sponge .schem and a palette .schematic to the same blocks. It also checks that the registry
 * refuses the legacy numeric-id layout and an unknown extension. ArenaEngineTest reuses write()
 * and EXPECTED to paste the same box into arena slots. A StandInServer runs for the length of the
 * test, and parsed blocks are compared through their block data strings.
 */
package com.renlaza.speawaysdk.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlaza.speawaysdk.arena.model.BlockEntry;
import com.renlaza.speawaysdk.arena.model.SchematicData;
import com.renlaza.speawaysdk.arena.schematic.SchematicParserRegistry;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.paper.StandInServer;

public class SchematicParsingTest {

    /** A 3x2x2 box: y=0 all stone except (2,0,1) stairs; y=1 air except (0,1,0) stone and (1,1,1) an unparsable state. */
    public static final Map<String, Integer> PALETTE = Map.of("minecraft:air", 0, "minecraft:stone", 1,
            "minecraft:oak_stairs[half=bottom,facing=east]", 2, "minecraft:stone[facing", 3);
    /**
     * Indices follow x + z*3 + y*6 for width 3 and length 2. For example, index 5 is (2,0,1), the
     * stairs, and index 10 is (1,1,1), palette entry 3.
     */
    public static final byte[] BLOCKS = {1, 1, 1, 1, 1, 2, /* y=1 */ 1, 0, 0, 0, 3, 0};

    /** Writes a palette schematic: Sponge (.schem, gzip, with the extra tags WorldEdit writes) or palette .schematic (plain). */
    public static Path write(Path file, Map<String, Integer> palette, byte[] blocks) throws IOException {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("Version", 2);
        root.put("Width", (short) 3);
        root.put("Height", (short) 2);
        root.put("Length", (short) 2);
        root.put("Offset", new int[] {0, 0, 0});
        root.put("Metadata", Map.of("WEOffsetX", 0));
        root.put("BlockEntities", List.of());
        // A null palette switches to the legacy layout: Materials "Alpha", numeric Blocks and a
        // Data array of zeros of the same length.
        if (palette != null) {
            root.put("Palette", palette);
            root.put("BlockData", blocks);
        } else {
            root.put("Materials", "Alpha");
            root.put("Blocks", blocks);
            root.put("Data", new byte[blocks.length]);
        }
        // The suffix test is case-sensitive, so only names ending in ".schem" are gzipped;
        // "box.SCHEMATIC" and "old.schematic" are written plain.
        boolean gzip = file.toString().endsWith(".schem");
        Files.createDirectories(file.getParent());
        OutputStream raw = Files.newOutputStream(file);
        try (DataOutputStream out = new DataOutputStream(gzip ? new GZIPOutputStream(raw) : raw)) {
            // The root is tag type 10, a compound named "Schematic"; compound() then writes its
            // entries and the closing end tag.
            out.writeByte(10);
            out.writeUTF("Schematic");
            compound(out, root);
        }
        return file;
    }

    private static void compound(DataOutputStream out, Map<String, ?> map) throws IOException {
        for (Map.Entry<String, ?> e : map.entrySet()) {
            Object v = e.getValue();
            // NBT tag ids: 2 short, 3 int, 7 byte array, 8 string, 9 list, 10 compound, and 11 int
            // array for anything else, which here is only Offset.
            int type = v instanceof Short ? 2 : v instanceof Integer ? 3 : v instanceof byte[] ? 7
                    : v instanceof String ? 8 : v instanceof List ? 9 : v instanceof Map ? 10 : 11;
            out.writeByte(type);
            // writeUTF writes a 2-byte length and then modified UTF-8, the same shape NBT uses for
            // names and strings.
            out.writeUTF(e.getKey());
            switch (v) {
                case Short n -> out.writeShort(n);
                case Integer n -> out.writeInt(n);
                case byte[] b -> { out.writeInt(b.length); out.write(b); }
                case String t -> out.writeUTF(t);
                // Lists are only ever written empty, as element type 0 and length 0, which is all
                // BlockEntities needs.
                case List<?> l -> { out.writeByte(0); out.writeInt(0); }
                case Map<?, ?> m -> compound(out, (Map<String, ?>) m);
                default -> { out.writeInt(((int[]) v).length); for (int i : (int[]) v) out.writeInt(i); }
            }
        }
        // This 0 byte ends the compound, nested compounds included.
        out.writeByte(0);
    }

    /** "x,y,z" -> state of every non-air block. */
    static Map<String, String> solid(SchematicData data) {
        Map<String, String> out = new TreeMap<>();
        for (BlockEntry b : data.blocks()) {
            String state = b.blockData().getAsString();
            if (!state.equals("minecraft:air")) out.put(b.relX() + "," + b.relY() + "," + b.relZ(), state);
        }
        return out;
    }

    /**
     * Stairs properties come back in sorted order, facing before half. The entry at (1,1,1), whose
     * palette state cannot be parsed, is absent, so it was read as air.
     */
    public static final Map<String, String> EXPECTED = new TreeMap<>(Map.of("0,0,0", "minecraft:stone", "1,0,0", "minecraft:stone",
            "2,0,0", "minecraft:stone", "0,0,1", "minecraft:stone", "1,0,1", "minecraft:stone",
            "2,0,1", "minecraft:oak_stairs[facing=east,half=bottom]", "0,1,0", "minecraft:stone"));

    @TempDir
    Path dir;
    StandInServer server;

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void spongeAndPaletteSchematicsReadToTheSameBlocksAndLegacyIsRefused() throws IOException {
        server = StandInServer.start(dir);
        SchematicParserRegistry registry = SchematicParserRegistry.createDefault();

        // The upper-case name checks that .schematic is matched without regard to case.
        for (String name : List.of("box.schem", "box.SCHEMATIC")) {
            SchematicData data = registry.parse(write(dir.resolve(name), PALETTE, BLOCKS));
            // All 12 cells of the 3x2x2 box come back, air included.
            assertEquals(List.of(3, 2, 2, 12), List.of(data.width(), data.height(), data.length(), data.blocks().size()), name);
            assertEquals(EXPECTED, solid(data), name);
        }

        IOException legacy = assertThrows(IOException.class, () -> registry.parse(write(dir.resolve("old.schematic"), null, BLOCKS)));
        assertTrue(legacy.getMessage().startsWith("Legacy numeric-id .schematic format is not supported yet"), legacy.getMessage());
        // box.nbt is never written, yet the registry refuses it on its extension alone.
        IOException unknown = assertThrows(IOException.class, () -> registry.parse(dir.resolve("box.nbt")));
        assertTrue(unknown.getMessage().startsWith("No schematic parser found"), unknown.getMessage());
    }
}
