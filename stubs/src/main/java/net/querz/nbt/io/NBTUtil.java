// Stand-in for the Querz NBT type net.querz.nbt.io.NBTUtil: reads a big-endian NBT file, gzip-compressed or plain.
package net.querz.nbt.io;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import net.querz.nbt.tag.ByteArrayTag;
import net.querz.nbt.tag.ByteTag;
import net.querz.nbt.tag.CompoundTag;
import net.querz.nbt.tag.DoubleTag;
import net.querz.nbt.tag.FloatTag;
import net.querz.nbt.tag.IntArrayTag;
import net.querz.nbt.tag.IntTag;
import net.querz.nbt.tag.ListTag;
import net.querz.nbt.tag.LongArrayTag;
import net.querz.nbt.tag.LongTag;
import net.querz.nbt.tag.ShortTag;
import net.querz.nbt.tag.StringTag;
import net.querz.nbt.tag.Tag;

public final class NBTUtil {

    private static final int MAX_DEPTH = 512;

    private NBTUtil() {
    }

    public static NamedTag read(File file) throws IOException {
        try (InputStream raw = new BufferedInputStream(Files.newInputStream(file.toPath()))) {
            raw.mark(2);
            int b1 = raw.read();
            int b2 = raw.read();
            raw.reset();
            InputStream in = (b1 == 0x1f && b2 == 0x8b) ? new GZIPInputStream(raw) : raw;
            DataInputStream data = new DataInputStream(in);
            int type = data.readUnsignedByte();
            if (type == 0) {
                return new NamedTag(null, null);
            }
            String name = data.readUTF();
            return new NamedTag(name, readPayload(data, type, 0));
        }
    }

    private static Tag<?> readPayload(DataInputStream in, int type, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("NBT nesting deeper than " + MAX_DEPTH);
        }
        switch (type) {
            case 1: return new ByteTag(in.readByte());
            case 2: return new ShortTag(in.readShort());
            case 3: return new IntTag(in.readInt());
            case 4: return new LongTag(in.readLong());
            case 5: return new FloatTag(in.readFloat());
            case 6: return new DoubleTag(in.readDouble());
            case 7: {
                byte[] value = new byte[length(in)];
                in.readFully(value);
                return new ByteArrayTag(value);
            }
            case 8: return new StringTag(in.readUTF());
            case 9: {
                int elementType = in.readUnsignedByte();
                int size = length(in);
                List<Tag<?>> list = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(in, elementType, depth + 1));
                }
                return new ListTag<>(list);
            }
            case 10: {
                CompoundTag compound = new CompoundTag();
                for (int child = in.readUnsignedByte(); child != 0; child = in.readUnsignedByte()) {
                    String key = in.readUTF();
                    compound.put(key, readPayload(in, child, depth + 1));
                }
                return compound;
            }
            case 11: {
                int[] value = new int[length(in)];
                for (int i = 0; i < value.length; i++) value[i] = in.readInt();
                return new IntArrayTag(value);
            }
            case 12: {
                long[] value = new long[length(in)];
                for (int i = 0; i < value.length; i++) value[i] = in.readLong();
                return new LongArrayTag(value);
            }
            default:
                throw new IOException("Unknown NBT tag type " + type);
        }
    }

    private static int length(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            throw new IOException("Negative NBT length " + length);
        }
        return length;
    }
}
