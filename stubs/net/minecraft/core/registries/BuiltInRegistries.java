// Stand-in for Minecraft 1.21.11 (Mojang names): the built-in registries (Blocks and Potions fill their own)
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Potion> POTION = new Registry<>(Registries.POTION);
    public static final Registry<VillagerType> VILLAGER_TYPE = new Registry<>(Registries.VILLAGER_TYPE);
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = new Registry<>(Registries.VILLAGER_PROFESSION);

    static {
        // Only plains and two professions are registered here; Minecraft registers every villager
        // type and profession.
        VILLAGER_TYPE.register(VillagerType.PLAINS, new VillagerType());
        VILLAGER_PROFESSION.register(VillagerProfession.NONE, new VillagerProfession());
        VILLAGER_PROFESSION.register(VillagerProfession.TOOLSMITH, new VillagerProfession());
    }
}
