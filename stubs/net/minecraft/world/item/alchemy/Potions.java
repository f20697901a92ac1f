// Stand-in for Minecraft 1.21.11 (Mojang names): potions the mod sells
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Potions {
    public static final Holder<Potion> INVISIBILITY = register("invisibility");
    public static final Holder<Potion> LEAPING = register("leaping");
    public static final Holder<Potion> STRENGTH = register("strength");

    /**
     * Potions registered here carry only a name and no effects, unlike Minecraft's.
     */
    private static Holder<Potion> register(String name) {
        return BuiltInRegistries.POTION.register(name, new Potion(name));
    }
}
