// Stand-in for Minecraft 1.21.11 (Mojang names): the damage sources a level hands out
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Sources carry no damage type, so fire, void and lightning look alike, unlike Minecraft's.
 */
public class DamageSources {
    public DamageSource generic() { return new DamageSource(null, null); }
    public DamageSource fellOutOfWorld() { return new DamageSource(null, null); }
    public DamageSource onFire() { return new DamageSource(null, null); }
    public DamageSource lightningBolt() { return new DamageSource(null, null); }
    public DamageSource playerAttack(Player player) { return new DamageSource(player, player); }
    public DamageSource explosion(Entity direct, Entity causing) { return new DamageSource(direct, causing); }
}
