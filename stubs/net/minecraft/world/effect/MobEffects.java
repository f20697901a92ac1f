// Stand-in for Minecraft 1.21.11 (Mojang names): the status effects the mod uses
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/**
 * Effects here are bare named holders outside any registry and change no attributes, unlike
 * Minecraft's.
 */
public final class MobEffects {
    public static final Holder<MobEffect> SLOWNESS = register("slowness");
    public static final Holder<MobEffect> HASTE = register("haste");
    public static final Holder<MobEffect> MINING_FATIGUE = register("mining_fatigue");
    public static final Holder<MobEffect> REGENERATION = register("regeneration");
    public static final Holder<MobEffect> BLINDNESS = register("blindness");
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility");
    public static final Holder<MobEffect> HERO_OF_THE_VILLAGE = register("hero_of_the_village");

    private static Holder<MobEffect> register(String name) {
        return Holder.direct(new MobEffect(name));
    }
}
