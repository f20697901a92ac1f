// Stand-in for Minecraft 1.21.11 (Mojang names): the potion data component
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;

public record PotionContents(Holder<Potion> potion) {
}
