/*
 * Reads an NBT .schematic file and turns it into positioned block data in two stages. parseRaw
 * reads the dimensions, the Palette map and the varint-encoded BlockData indices into a
 * RawSchematicData without creating any Bukkit objects. resolveBlockData then maps each index to a
 * Bukkit BlockData and derives its x/y/z position. parse simply chains the two, and any file
 * without a non-empty Palette is rejected with an IOException.
 */
package com.renlaza.speawaysdk.arena.schematic.impl;

import com.renlaza.speawaysdk.arena.model.BlockEntry;
import com.renlaza.speawaysdk.arena.model.SchematicData;
import com.renlaza.speawaysdk.arena.schematic.RawSchematicData;
import com.renlaza.speawaysdk.arena.schematic.SchematicParser;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.querz.nbt.io.NBTUtil;
import net.querz.nbt.tag.CompoundTag;
import net.querz.nbt.tag.NumberTag;
import net.querz.nbt.tag.Tag;

import org.bukkit.Bukkit;
import org.bukkit.block.data.BlockData;
import org.jetbrains.annotations.NotNull;

import sdk.SDK;

/**
 * Parser for {@code .schematic} files (Width/Height/Length).
 * <p>
 * Only the palette-based layout ({@code "Palette"} + {@code "BlockData"}) is supported.
 * Files using legacy numeric ids ({@code "Blocks"} + {@code "Data"}) are rejected with an {@link IOException}.
 */
public final class MCEditSchematicParser implements SchematicParser {

    @Override
    public boolean supports(@NotNull Path file, int _d) {
        // Only the file name is checked, not its contents; the ROOT locale keeps lower-casing
        // stable, so ".SCHEMATIC" also matches.
        return file.getFileName().toString().toLowerCase(Locale.ROOT)
                .endsWith(".schematic");
    }

    @Override
    @NotNull
    public SchematicData parse(@NotNull Path file, int _d) throws IOException {
        // The raw stage must finish first because resolving reads the palette and the indices from
        // its result.
        RawSchematicData raw = parseRaw(file, 192094732);
        return resolveBlockData(raw, 1921346275);
    }

    /**
     * Parses a {@code .schematic} file into a {@link RawSchematicData}.
     * No BlockData is created yet.
     */
    @Override
    @NotNull
    public RawSchematicData parseRaw(@NotNull Path file, int _d) throws IOException {
        // Read or decode failures from NBTUtil surface as IOException to the caller.
        Tag<?> tag = NBTUtil.read(file.toFile()).getTag();

        if (!SDK.checkType(tag, "6331565139045280678", 0x2c901dd4 ^ _d)) {
            throw new IOException("Invalid .schematic root tag: " + file);
        }
        CompoundTag root = (CompoundTag) tag;

        // A missing dimension tag comes back as 0 from getDimension, so the check below rejects
        // it.
        int width = getDimension(root, "Width");
        int height = getDimension(root, "Height");
        int length = getDimension(root, "Length");

        if (width <= 0 || height <= 0 || length <= 0) {
            throw new IOException("Invalid schematic dimensions in " + file);
        }

        // BlockData/Palette path (palette-based .schematic writers)
        CompoundTag palette = root.getCompoundTag("Palette");
        // An empty palette is treated like an absent one and falls through to the rejection.
        if (palette != null && palette.size() > 0) {
            return parsePaletteSchematicRaw(file, root, palette, width, height, length);
        }

        // Legacy numeric Blocks/Data format is not supported
        throw new IOException("Legacy numeric-id .schematic format is not supported yet: "
                + file + ". Export with a palette-based schematic format (.schem) instead.");
    }

    /**
     * Resolves a {@link RawSchematicData} into a full {@link SchematicData} by creating {@link org.bukkit.block.data.BlockData}.
     */
    @Override
    @NotNull
    public SchematicData resolveBlockData(@NotNull RawSchematicData raw, int _d) {
        // Keyed by state string, so each distinct state calls Bukkit.createBlockData only once,
        // however many blocks use it.
        Map<String, BlockData> cache = new HashMap<>();
        int[] blocks = raw.blockIndices(168843780);

        List<BlockEntry> entries = new ArrayList<>(blocks.length);
        for (int i = 0; i < blocks.length; i++) {
            // The index was already range-checked in the raw stage, so this lookup cannot fail for
            // data built by parseRaw.
            String paletteName = raw.paletteStates(1289727354).get(blocks[i]);
            BlockData data = cache.computeIfAbsent(paletteName, MCEditSchematicParser::parseBlockData);

            // Indices run x fastest, then z, then y: i = x + z*width + y*width*length. With width
            // 4 and length 3, i = 17 gives x = 1, y = 17/12 = 1 and z = (17/4)%3 = 1.
            int x = i % raw.width(1603503182);
            int y = i / (raw.width(1603503182) * raw.length(2127654904));
            int z = (i / raw.width(1603503182)) % raw.length(2127654904);

            entries.add(new BlockEntry(x, y, z, data, 680349174));
        }

        return new SchematicData(raw.width(1603503182), raw.height(1998044837), raw.length(2127654904),
                List.copyOf(entries), 1996032732);
    }

    @NotNull
    private static RawSchematicData parsePaletteSchematicRaw(
            @NotNull Path file,
            @NotNull CompoundTag root,
            @NotNull CompoundTag palette,
            int width,
            int height,
            int length
    ) throws IOException {
        // Position in this list is the palette id; ids that never appear stay as air.
        List<String> idToState = new ArrayList<>();
        for (Map.Entry<String, Tag<?>> entry : palette.entrySet()) {
            // Entries that fail the SDK.checkType check are skipped before the NumberTag cast
            // below.
            if (!SDK.checkType(entry.getValue(), "7565998036339605094", 669204440)) {
                continue;
            }

            int id = ((NumberTag<?>) entry.getValue()).asInt();
            // Negative ids are ignored rather than treated as an error.
            if (id < 0) {
                continue;
            }
            // Ids are capped by the entry count, which bounds how far the list can grow; a palette
            // with 3 entries accepts ids 0 to 2.
            if (id >= palette.size()) {
                throw new IOException("Palette id out of range (" + id + ") in " + file);
            }

            // The list is padded up to the id so that set succeeds; if two entries share an id,
            // the one seen last wins.
            while (idToState.size() <= id) {
                idToState.add("minecraft:air");
            }
            idToState.set(id, entry.getKey());
        }

        byte[] blockData = root.getByteArray("BlockData");
        if (blockData == null || blockData.length == 0) {
            throw new IOException("Missing BlockData in palette-based .schematic: " + file);
        }

        // Every varint entry occupies at least one byte of BlockData
        long volume = (long) width * height * length;
        // The volume is computed as a long so the product cannot overflow. Because it must also
        // fit within the array length, the int cast below is always in range.
        if (volume > blockData.length) {
            throw new IOException("Schematic dimensions exceed BlockData size in " + file);
        }

        int[] indices = decodeVarInts(blockData, (int) volume, file);

        // Validate palette indices
        for (int i = 0; i < indices.length; i++) {
            // This check guarantees that every index maps to a palette state in the resolve stage.
            if (indices[i] < 0 || indices[i] >= idToState.size()) {
                throw new IOException("Palette index out of range (" + indices[i] + ") in " + file);
            }
        }

        return new RawSchematicData(width, height, length, List.copyOf(idToState), indices, 314764196);
    }

    private static int getDimension(CompoundTag root, String key) {
        NumberTag<?> value = root.getNumberTag(key);
        // An absent tag yields 0, which callers treat as an invalid dimension.
        return value == null ? 0 : value.asInt();
    }

    private static BlockData parseBlockData(String state) {
        try {
            return Bukkit.createBlockData(state);
        } catch (IllegalArgumentException ex) {
            // An unparseable state becomes air instead of failing the whole load; only
            // IllegalArgumentException is caught.
            return Bukkit.createBlockData("minecraft:air");
        }
    }

    /**
     * Decodes base-128 varints, least significant group first: each byte adds its low 7 bits, and
     * a set high bit means another byte follows.
     */
    private static int[] decodeVarInts(byte[] bytes, int expectedCount, Path file) throws IOException {
        int[] values = new int[expectedCount];
        int index = 0;
        int offset = 0;

        // Decoding stops once expectedCount values are read, so any trailing bytes are ignored.
        while (offset < bytes.length && index < expectedCount) {
            int value = 0;
            int shift = 0;
            int read = 0;

            while (true) {
                if (offset >= bytes.length) {
                    throw new IOException("Unexpected end of BlockData varint stream in " + file);
                }

                int current = bytes[offset++] & 0xFF;
                // For example, bytes 0x96 0x01 give 0x16 | (0x01 << 7) = 150.
                value |= (current & 0x7F) << shift;
                shift += 7;
                read++;

                if ((current & 0x80) == 0) {
                    break;
                }

                // An int needs at most five 7-bit groups, so a fifth byte that still signals
                // continuation is rejected.
                if (read > 5) {
                    throw new IOException("Invalid varint in BlockData for " + file);
                }
            }

            values[index++] = value;
        }

        // The count falls short only when the bytes run out exactly between two values.
        if (index != expectedCount) {
            throw new IOException("BlockData entry count mismatch in " + file
                    + " (expected " + expectedCount + ", got " + index + ")");
        }

        return values;
    }

    private static int seed = 0x40DE0B9C ^ new Random(-483131596331184798L).nextInt();
    private transient int cachedSeed = seed ^ 0x4269DF50;
}
