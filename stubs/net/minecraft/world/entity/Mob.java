// Stand-in for Minecraft 1.21.11 (Mojang names): a mob: a living entity with a target; right-clicks reach mobInteract
package net.minecraft.world.entity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * No AI goals or pathfinding run here; the target and noAi flag are only stored, unlike in
 * Minecraft.
 */
public abstract class Mob extends LivingEntity {
    private LivingEntity target;
    private boolean noAi, persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public void setPersistenceRequired() { persistenceRequired = true; }

    @Override
    public final InteractionResult interact(Player player, InteractionHand hand) { return mobInteract(player, hand); }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    protected SoundEvent getAmbientSound() { return null; }
}
