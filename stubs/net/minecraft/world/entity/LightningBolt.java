// Stand-in for Minecraft 1.21.11 (Mojang names): a lightning strike; gone after two ticks
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's, it sets no blocks alight and converts no mobs it hits.
 */
public class LightningBolt extends Entity {
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }

    @Override
    public void tick() {
        super.tick();
        if (tickCount == 1 && !visualOnly && level() instanceof ServerLevel level) {
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3, 3, 3))) {
                e.hurtServer(level, level.damageSources().lightningBolt(), 5);
                e.setRemainingFireTicks(160);
            }
        }
        if (tickCount >= 2) discard();
    }
}
