// Stand-in for Minecraft 1.21.11 (Mojang names): enchantment keys the mod uses
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    /**
     * ALL collects every key in declaration order; Minecraft's Enchantments class has no such
     * list.
     */
    public static final List<ResourceKey<Enchantment>> ALL = new ArrayList<>();
    public static final ResourceKey<Enchantment> AQUA_AFFINITY = key("aqua_affinity");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> KNOCKBACK = key("knockback");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> PUNCH = key("punch");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");

    private static ResourceKey<Enchantment> key(String id) {
        ResourceKey<Enchantment> k = ResourceKey.create(Registries.ENCHANTMENT, id);
        ALL.add(k);
        return k;
    }
}
