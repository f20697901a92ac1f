// Stand-in for Minecraft 1.21.11 (Mojang names): a thrown egg (falls like a thrown item)
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class ThrownEgg extends Projectile {
    public ThrownEgg(EntityType<? extends ThrownEgg> type, Level level) {
        super(type, level);
    }

    @Override
    protected double getDefaultGravity() { return 0.03; }
}
