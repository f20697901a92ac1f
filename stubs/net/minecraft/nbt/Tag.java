// Stand-in for Minecraft 1.21.11 (Mojang names): an NBT tag
package net.minecraft.nbt;

public interface Tag {
}
