// Stand-in for Minecraft 1.21.11 (Mojang names): a large fireball; explodes where it hits a block
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LargeFireball extends Projectile {
    private final int explosionPower;

    public LargeFireball(Level level, LivingEntity owner, Vec3 movement, int explosionPower) {
        super(EntityType.FIREBALL, level);
        setOwner(owner);
        snapTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), owner.getXRot());
        setDeltaMovement(movement);
        this.explosionPower = explosionPower;
    }

    /**
     * Explodes on block hits only, without fire; Minecraft's also bursts on entities and may
     * ignite.
     */
    @Override
    protected void onHitBlock() {
        level().explode(this, getX(), getY(), getZ(), explosionPower, Level.ExplosionInteraction.MOB);
    }
}
