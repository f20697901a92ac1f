// Stand-in for Minecraft 1.21.11 (Mojang names): villager biome type (registry entry)
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public final class VillagerType {
    public static final ResourceKey<VillagerType> PLAINS = ResourceKey.create(Registries.VILLAGER_TYPE, "plains");
}
