// Stand-in for Minecraft 1.21.11 (Mojang names): NBT string
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
}
