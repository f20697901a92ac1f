// Stand-in for Minecraft 1.21.11 (Mojang names): remembers the last damage to word a death message
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    private final LivingEntity mob;
    private DamageSource lastSource;

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    public void recordDamage(DamageSource source, float damage) { lastSource = source; }

    /** "<name> was slain by <killer>" after an attack by another entity, else "<name> died". */
    public Component getDeathMessage() {
        String name = mob.getName().getString();
        Entity killer = lastSource == null ? null : lastSource.getEntity();
        // Literal text; Minecraft uses translated, per-damage-type messages.
        return Component.literal(killer == null || killer == mob ? name + " died" : name + " was slain by " + killer.getName().getString());
    }
}
