// Stand-in for Minecraft 1.21.11 (Mojang names): an enchantment (known by its registry key)
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
