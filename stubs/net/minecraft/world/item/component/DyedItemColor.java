// Stand-in for Minecraft 1.21.11 (Mojang names): dyed leather colour component
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb) {
}
