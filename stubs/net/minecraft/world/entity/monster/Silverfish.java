// Stand-in for Minecraft 1.21.11 (Mojang names): a silverfish (8 health)
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Silverfish extends Mob {
    public Silverfish(EntityType<? extends Silverfish> type, Level level) {
        super(type, level);
    }

    @Override
    public float getMaxHealth() { return 8; }
}
