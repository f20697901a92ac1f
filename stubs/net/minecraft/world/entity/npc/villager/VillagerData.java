// Stand-in for Minecraft 1.21.11 (Mojang names): a villager's type, profession and level
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;

public record VillagerData(Holder<VillagerType> type, Holder<VillagerProfession> profession, int level) {
}
