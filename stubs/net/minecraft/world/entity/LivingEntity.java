// Stand-in for Minecraft 1.21.11 (Mojang names): an entity with health, effects and equipment that can be hurt and die
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Health is capped at a fixed 20 for every kind, and hits take the full amount with no armor,
 * absorption or hurt cooldown, unlike Minecraft.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final CombatTracker combatTracker = new CombatTracker(this);
    private float health;
    private InteractionHand usedHand;
    private int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return 20; }
    public boolean isDeadOrDying() { return health <= 0; }
    public boolean isAlive() { return super.isAlive() && health > 0; }

    public void heal(float amount) {
        if (health > 0) setHealth(health + amount);
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    /**
     * Replaces any running instance and always accepts; Minecraft merges with a stronger or longer
     * one and can refuse it.
     */
    public boolean addEffect(MobEffectInstance effect) {
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect) != null; }
    public void removeAllEffects() { activeEffects.clear(); }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    private static EquipmentSlot slotOf(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(slotOf(hand)); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(slotOf(hand), stack); }

    /** Starts using (drinking) the item in this hand: it is finished 32 ticks later. */
    public void startUsingItem(InteractionHand hand) {
        usedHand = hand;
        // Every item takes 32 ticks here; Minecraft asks the item how long.
        useItemRemaining = 32;
    }

    public boolean isUsingItem() { return usedHand != null; }
    public CombatTracker getCombatTracker() { return combatTracker; }

    /** Server-side damage: Fabric's ALLOW_DAMAGE / ALLOW_DEATH / AFTER_DAMAGE are asked and fired here, as on the host. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        combatTracker.recordDamage(source, amount);
        setHealth(health - amount);
        if (isDeadOrDying()) {
            if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) return false;
            die(source);
            return true;
        }
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount, amount, false);
        return true;
    }

    public void die(DamageSource source) { remove(RemovalReason.KILLED); }

    protected SoundEvent getHurtSound(DamageSource source) { return null; }
    protected SoundEvent getDeathSound() { return null; }

    @Override
    public void tick() {
        super.tick();
        // Effects only count down; none acts, so regeneration heals nothing here.
        activeEffects.values().removeIf(effect -> !effect.tick());
        if (usedHand != null && --useItemRemaining == 0) {
            ItemStack used = getItemInHand(usedHand);
            setItemInHand(usedHand, used.getItem().finishUsingItem(used, level(), this));
            usedHand = null;
        }
        int fire = getRemainingFireTicks();
        if (fire > 0 && fire % 20 == 0 && level() instanceof ServerLevel level) hurtServer(level, level.damageSources().onFire(), 1);
    }

    @Override
    protected void onBelowWorld() {
        if (level() instanceof ServerLevel level) hurtServer(level, level.damageSources().fellOutOfWorld(), 4);
    }
}
