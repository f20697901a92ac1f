// Stand-in for Minecraft 1.21.11 (Mojang names): a potion type
package net.minecraft.world.item.alchemy;

public record Potion(String name) {
}
