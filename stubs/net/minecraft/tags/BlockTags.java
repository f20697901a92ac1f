// Stand-in for Minecraft 1.21.11 (Mojang names): block tags the mod uses
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> BEDS = TagKey.create(Registries.BLOCK, "beds");
    public static final TagKey<Block> WOOL = TagKey.create(Registries.BLOCK, "wool");
}
