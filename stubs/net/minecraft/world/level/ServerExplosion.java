// Stand-in for Minecraft 1.21.11 (Mojang names): one explosion: hurts and pushes living entities, breaks weak blocks
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ServerExplosion {
    private final ServerLevel level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final boolean destroyBlocks;

    public ServerExplosion(ServerLevel level, Entity source, Vec3 center, float radius, boolean destroyBlocks) {
        this.level = level;
        this.source = source;
        this.center = center;
        this.radius = radius;
        this.destroyBlocks = destroyBlocks;
    }

    /**
     * Living entities within 2 * radius take up to (2 * 7 * radius + 1) damage and are pushed away; each block whose
     * explosion resistance the blast overcomes at its distance (no occlusion) turns to air.
     */
    public void explode() {
        // Unlike Minecraft, damage here ignores how exposed an entity is to the blast, knockback
        // ignores Blast Protection, and broken blocks drop nothing.
        double x = center.x, y = center.y, z = center.z, reach = radius * 2;
        DamageSource damage = level.damageSources().explosion(source, source instanceof Projectile p ? p.getOwner() : source);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach))) {
            double dx = e.getX() - x, dy = e.getEyeY() - y, dz = e.getZ() - z, d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            double impact = 1 - Math.sqrt(e.distanceToSqr(x, y, z)) / reach;
            if (impact <= 0) continue;
            e.hurtServer(level, damage, (float) ((impact * impact + impact) * 7 * radius + 1));
            if (d > 0) e.setDeltaMovement(e.getDeltaMovement().add(dx / d * impact, dy / d * impact, dz / d * impact));
        }
        if (!destroyBlocks) return;
        int r = (int) Math.ceil(radius);
        for (int i = -r; i <= r; i++) {
            for (int j = -r; j <= r; j++) {
                for (int k = -r; k <= r; k++) {
                    BlockPos pos = BlockPos.containing(x + i, y + j, z + k);
                    BlockState state = level.getBlockState(pos);
                    // Minecraft casts rays whose strength falls off randomly; this stub uses a
                    // fixed test for each block instead.
                    double left = radius - Math.sqrt(i * i + j * j + k * k) * 0.75 - (state.getBlock().getExplosionResistance() + 0.3) * 0.3;
                    if (!state.isAir() && left > 0) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
    }
}
