// Stand-in for Minecraft 1.21.11 (Mojang names): a firework rocket; rises faster and faster, gone after 30 ticks
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Projectile {
    /**
     * Ignores the stack; Minecraft takes the lifetime from its flight duration.
     */
    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.FIREWORK_ROCKET, level);
        setPos(x, y, z);
        setDeltaMovement(0, 0.05, 0);
    }

    @Override
    public void tick() {
        setDeltaMovement(getDeltaMovement().add(0, 0.04, 0));
        super.tick();
        if (tickCount >= 30) discard();
    }
}
