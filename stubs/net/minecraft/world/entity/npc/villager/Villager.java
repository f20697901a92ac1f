// Stand-in for Minecraft 1.21.11 (Mojang names): a villager with its type, profession and level
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Villager extends Mob {
    private VillagerData villagerData;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public void setVillagerData(VillagerData data) { villagerData = data; }
}
