// Stand-in for Minecraft 1.21.11 (Mojang names): NBT read size limit (unlimited here)
package net.minecraft.nbt;

public final class NbtAccounter {
    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
