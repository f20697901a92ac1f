// Stand-in for Minecraft 1.21.11 (Mojang names): NBT int
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
}
