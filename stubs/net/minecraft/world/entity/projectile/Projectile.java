// Stand-in for Minecraft 1.21.11 (Mojang names): a thrown/shot entity with an owner; flies along its motion until it enters a block
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity getOwner() { return owner; }
    public void setOwner(Entity owner) { this.owner = owner; }

    protected double getDefaultGravity() { return 0; }

    protected void onHitBlock() {
    }

    /**
     * Only non-air blocks stop it, checked in half-block steps; Minecraft's projectiles also hit
     * entities along their path.
     */
    @Override
    public void tick() {
        super.tick();
        Vec3 m = getDeltaMovement();
        int steps = (int) Math.ceil(m.length() / 0.5);
        for (int i = 0; i < steps && !isRemoved(); i++) {
            double x = getX() + m.x / steps, y = getY() + m.y / steps, z = getZ() + m.z / steps;
            if (!level().getBlockState(BlockPos.containing(x, y, z)).isAir()) {
                onHitBlock();
                discard();
                return;
            }
            setPos(x, y, z);
        }
        double gravity = getDefaultGravity();
        if (gravity > 0) setDeltaMovement(m.scale(0.99).add(0, -gravity, 0));
    }
}
