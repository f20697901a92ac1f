// Stand-in for Minecraft 1.21.11 (Mojang names): item tags the mod uses
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> SWORDS = TagKey.create(Registries.ITEM, "swords");
    public static final TagKey<Item> PICKAXES = TagKey.create(Registries.ITEM, "pickaxes");
    public static final TagKey<Item> AXES = TagKey.create(Registries.ITEM, "axes");
}
