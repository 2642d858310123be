/*
 * Reads Sponge-format schematic files from NBT and turns them into positioned Bukkit block data in
 * two stages. parse chains parseRaw and resolveBlockData. parseRaw checks the dimensions, the
 * palette and the varint-encoded BlockData byte array, and returns palette strings plus one
 * palette index per block. resolveBlockData maps each linear position back to x, y, z coordinates
 * and creates block data once per distinct palette string within a call. Problems found while
 * reading the structure are reported as IOException.
 */
package com.renlaza.speawaysdk.arena.schematic.impl;

import com.renlaza.speawaysdk.arena.model.BlockEntry;
import com.renlaza.speawaysdk.arena.model.SchematicData;
import com.renlaza.speawaysdk.arena.schematic.RawSchematicData;
import com.renlaza.speawaysdk.arena.schematic.SchematicParser;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.querz.nbt.io.NBTUtil;
import net.querz.nbt.tag.CompoundTag;
import net.querz.nbt.tag.NumberTag;
import net.querz.nbt.tag.Tag;

import org.bukkit.Bukkit;
import org.bukkit.block.data.BlockData;
import org.jetbrains.annotations.NotNull;

public final class SpongeSchematicParser implements SchematicParser {

    @Override
    public boolean supports(final @NotNull Path path, int salt) {

        // Only the file name is checked, case-insensitively, so "Arena.SCHEM" matches; the file
        // contents are not inspected.
        return path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".schem");
    }

    @Override

    @NotNull
    public SchematicData parse(final @NotNull Path path, int salt) throws IOException {
        // Splitting the stages lets callers use parseRaw alone where no Bukkit block data should
        // be created.
        final RawSchematicData raw = this.parseRaw(path, 192094732);
        return this.resolveBlockData(raw, 1921346275);
    }

    /**
     * {@inheritDoc}
     *
     * <p>Does NOT call {@link #resolveBlockData} and creates no Bukkit block data.
     *
     * @param path path to the {@code .schem} (Sponge format) file
     * @return raw decoded data (palette strings + int array)
     * @throws IOException when the file is missing, unreadable, or has an unexpected NBT structure
     */
    @Override

    @NotNull
    public RawSchematicData parseRaw(final @NotNull Path path, int salt) throws IOException {
        final Tag<?> tag = NBTUtil.read(path.toFile()).getTag();
        if (!(tag instanceof CompoundTag)) throw new IOException("Invalid .schem root tag: " + path);
        final CompoundTag rootTag = (CompoundTag) tag;

        // A missing or non-numeric dimension reads as 0, which skips this branch and reaches the
        // dimension error at the end of the method.
        final int width = getDimension(rootTag, "Width");
        final int height = getDimension(rootTag, "Height");
        final int length = getDimension(rootTag, "Length");
        if (width > 0 && height > 0 && length > 0) {

            final CompoundTag paletteTag = rootTag.getCompoundTag("Palette");
            if (paletteTag == null || paletteTag.size() == 0) {
                throw new IOException("Missing or empty Palette tag in " + path);
            }

            // The palette size is one past the highest non-negative index found
            long paletteSize = 0;
            for (final Map.Entry<String, Tag<?>> entry : paletteTag.entrySet()) {

                // Values that are not numbers, and negative indices, are ignored. For example,
                // {stone:0, dirt:3} gives paletteSize 4.
                if (!(entry.getValue() instanceof NumberTag)) continue;
                final int idx = ((NumberTag<?>) entry.getValue()).asInt();
                if (idx < 0) continue;
                if (idx < paletteSize) continue;
                paletteSize = 1L + idx;
            }

            if (paletteSize == 0) {
                throw new IOException("Palette does not contain usable entries in " + path);
            }

            final byte[] blockData = rootTag.getByteArray("BlockData");
            if (blockData == null || blockData.length == 0) {
                throw new IOException("Missing BlockData in " + path);
            }

            // Every varint takes at least one byte, so the volume cannot exceed the BlockData length
            final long volume = (long) width * height * length;
            if (volume > blockData.length) {
                throw new IOException("BlockData is shorter than the schematic volume in " + path
                        + " (expected " + volume + " entries, got " + blockData.length + " bytes)");
            }
            final int[] indices = decodeVarInts(blockData, (int) volume, path);

            // Only palette entries up to the highest index referenced by BlockData are kept
            int usedSize = 0;
            for (int i = 0; i < indices.length; i++) {

                final int paletteIndex = indices[i];
                // Each decoded index must fall inside the palette range found above, or the whole
                // file is rejected.
                if (paletteIndex < 0 || paletteIndex >= paletteSize) {
                    throw new IOException("Palette index out of range (" + paletteIndex + ") in " + path);
                }
                if (paletteIndex >= usedSize) usedSize = paletteIndex + 1;
            }

            // Indices that no palette entry names stay "minecraft:air". For example, palette
            // {stone:0, dirt:2} with indices [0, 2] gives [stone, air, dirt].
            final List<String> byIndex = new ArrayList<>(Collections.nCopies(usedSize, "minecraft:air"));

            for (final Map.Entry<String, Tag<?>> entry : paletteTag.entrySet()) {

                if (!(entry.getValue() instanceof NumberTag)) continue;
                final int idx = ((NumberTag<?>) entry.getValue()).asInt();
                if (idx < 0) continue;
                if (idx >= usedSize) continue;
                // If two keys share an index, the one visited later in the map's iteration wins.
                byIndex.set(idx, entry.getKey());
            }
            return new RawSchematicData(width, height, length, List.copyOf(byIndex), indices, 314764196);
        }

        throw new IOException("Invalid schematic dimensions in " + path);
    }

    /**
     * {@inheritDoc}
     *
     * <p>Creates Bukkit {@link BlockData} objects.
     */
    @Override

    @NotNull
    public SchematicData resolveBlockData(final @NotNull RawSchematicData raw, int salt) {
        // The cache lives only for this call, so each distinct state string is parsed once per
        // schematic.
        final Map<String, BlockData> cache = new ConcurrentHashMap<>();
        final List<BlockEntry> entries = new ArrayList<>(raw.blockIndices(168843780).length);

        for (int i = 0; i < raw.blockIndices(168843780).length; i++) {

            final int paletteIndex = raw.blockIndices(168843780)[i];
            // get throws if an index lies outside the palette list. Data from parseRaw never does
            // this, because usedSize bounds both.
            final String blockDataString = raw.paletteStates(1289727354).get(paletteIndex);
            final BlockData blockData = cache.computeIfAbsent(blockDataString, SpongeSchematicParser::parseBlockData);

            // Sponge order: index = (y * length + z) * width + x
            final int x = i % raw.width(1603503182);
            final int y = i / (raw.width(1603503182) * raw.length(2127654904));
            final int z = i / raw.width(1603503182) % raw.length(2127654904);
            entries.add(new BlockEntry(x, y, z, blockData, 680349174));
        }
        return new SchematicData(raw.width(1603503182), raw.height(1998044837), raw.length(2127654904),
                List.copyOf(entries), 1996032732);
    }

    private static int getDimension(final CompoundTag rootTag, final String key) {
        final NumberTag<?> numberTag = rootTag.getNumberTag(key);
        return numberTag == null ? 0 : numberTag.asInt();
    }

    /**
     * Strings that Bukkit cannot parse become air instead of failing the whole schematic.
     */
    private static BlockData parseBlockData(final String blockDataStr) {
        try {
            return Bukkit.createBlockData(blockDataStr);
        } catch (IllegalArgumentException exception) {
            return Bukkit.createBlockData("minecraft:air");
        }
    }

    private static int[] decodeVarInts(final byte[] bytes, final int expectedCount, final Path path) throws IOException {
        final int[] result = new int[expectedCount];
        int resultIndex = 0;
        int cursor = 0;

        // Decoding stops once expectedCount values are read, so any trailing bytes are ignored.
        while (cursor < bytes.length) {

            if (resultIndex >= expectedCount) break;

            int value = 0;
            int shift = 0;
            int readBytes = 0;

            // Each value is 7 bits per byte, high bit set while more bytes follow
            while (true) {

                // A continuation bit on the last byte means the final varint is truncated.
                if (cursor >= bytes.length) {
                    throw new IOException("Unexpected end of BlockData varint stream in " + path);
                }

                final int raw = bytes[cursor++] & 0xFF;
                // Groups of 7 bits are stored lowest first. For example, bytes 0xAC 0x02 give 0x2C
                // | (2 << 7) = 300.
                value |= (raw & 0x7F) << shift;
                shift += 7;
                if ((raw & 0x80) == 0) break;

                readBytes++;

                // More than five continuation bytes is rejected as malformed.
                if (readBytes > 5) {
                    throw new IOException("Invalid varint in BlockData for " + path);
                }
            }

            result[resultIndex++] = value;
        }

        // Running out of bytes before volume values are read is an error rather than a short
        // array.
        if (resultIndex != expectedCount) {
            throw new IOException("BlockData entry count mismatch in " + path + " (expected " + expectedCount + ", got " + resultIndex + ")");
        }

        return result;
    }
}
