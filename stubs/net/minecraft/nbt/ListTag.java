// Stand-in for Minecraft 1.21.11 (Mojang names): NBT list
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    public int getIntOr(int i, int def) {
        return i < size() && get(i) instanceof IntTag t ? t.value() : def;
    }
}
