// Stand-in for Minecraft 1.21.11 (Mojang names): a thrown snowball (falls like a thrown item)
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class Snowball extends Projectile {
    public Snowball(EntityType<? extends Snowball> type, Level level) {
        super(type, level);
    }

    @Override
    protected double getDefaultGravity() { return 0.03; }
}
