// Stand-in for Minecraft 1.21.11 (Mojang names): binary NBT reader (keeps compounds, lists, ints, strings)
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class NbtIo {
    /**
     * The accounter is ignored here, so no size or depth limit applies, unlike Minecraft, which
     * throws past its limits.
     */
    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        DataInputStream data = new DataInputStream(new GZIPInputStream(in));
        if (data.readByte() != 10) throw new IOException("Root tag must be a compound");
        data.readUTF();
        return (CompoundTag) read(data, 10);
    }

    // Other tag types are read past and left out.
    private static Tag read(DataInputStream in, int type) throws IOException {
        switch (type) {
            case 1 -> in.skipNBytes(1);
            case 2 -> in.skipNBytes(2);
            case 3 -> { return new IntTag(in.readInt()); }
            case 4, 6 -> in.skipNBytes(8);
            case 5 -> in.skipNBytes(4);
            case 7 -> in.skipNBytes(in.readInt());
            case 8 -> { return new StringTag(in.readUTF()); }
            case 9 -> {
                ListTag list = new ListTag();
                int elementType = in.readByte();
                for (int n = in.readInt(); n > 0; n--) {
                    Tag t = read(in, elementType);
                    if (t != null) list.add(t);
                }
                return list;
            }
            case 10 -> {
                CompoundTag tag = new CompoundTag();
                for (int t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    Tag value = read(in, t);
                    if (value != null) tag.put(key, value);
                }
                return tag;
            }
            case 11 -> in.skipNBytes(4L * in.readInt());
            case 12 -> in.skipNBytes(8L * in.readInt());
            default -> throw new IOException("Bad NBT tag type " + type);
        }
        return null;
    }
}
