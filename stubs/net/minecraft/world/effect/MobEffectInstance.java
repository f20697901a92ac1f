// Stand-in for Minecraft 1.21.11 (Mojang names): an effect on an entity, with duration (-1 = endless)
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        // Amplifier and visibility flags are dropped, unlike Minecraft.
        this.duration = duration;
    }

    public Holder<MobEffect> getEffect() { return effect; }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() {
        if (duration > 0) duration--;
        return duration != 0;
    }
}
