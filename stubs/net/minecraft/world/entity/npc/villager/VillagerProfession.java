// Stand-in for Minecraft 1.21.11 (Mojang names): villager profession (registry entry)
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public final class VillagerProfession {
    public static final ResourceKey<VillagerProfession> NONE = ResourceKey.create(Registries.VILLAGER_PROFESSION, "none");
    public static final ResourceKey<VillagerProfession> TOOLSMITH = ResourceKey.create(Registries.VILLAGER_PROFESSION, "toolsmith");
}
