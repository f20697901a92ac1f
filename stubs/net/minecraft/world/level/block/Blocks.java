// Stand-in for Minecraft 1.21.11 (Mojang names): the blocks (wool/bed/stained glass/terracotta in the teams' 8 colours)
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public final class Blocks {
    public static final Block AIR = reg(new Block("air"));

    static {
        // Only these blocks and the eight colours below are registered, so any other id has no
        // block here, unlike Minecraft.
        for (String id : "barrier beacon bell brewing_stand diamond_block emerald_block end_stone fire furnace glass ladder obsidian orange_terracotta sculk_shrieker sponge tnt trapped_chest".split(" ")) reg(new Block(id));
        for (String c : "white yellow lime pink gray cyan blue red".split(" ")) {
            reg(new Block(c + "_wool"));
            reg(new BedBlock(c + "_bed"));
            reg(new StainedGlassBlock(c + "_stained_glass"));
            reg(new Block(c + "_terracotta"));
        }
    }

    public static final Block DIAMOND_BLOCK = byId("diamond_block");
    public static final Block EMERALD_BLOCK = byId("emerald_block");
    public static final Block FIRE = byId("fire");
    public static final Block LADDER = byId("ladder");
    public static final Block TNT = byId("tnt");
    public static final Block TRAPPED_CHEST = byId("trapped_chest");
    public static final Block BLUE_WOOL = byId("blue_wool");
    public static final Block CYAN_WOOL = byId("cyan_wool");
    public static final Block GRAY_WOOL = byId("gray_wool");
    public static final Block LIME_WOOL = byId("lime_wool");
    public static final Block PINK_WOOL = byId("pink_wool");
    public static final Block RED_WOOL = byId("red_wool");
    public static final Block WHITE_WOOL = byId("white_wool");
    public static final Block YELLOW_WOOL = byId("yellow_wool");
    public static final Block BLUE_BED = byId("blue_bed");
    public static final Block CYAN_BED = byId("cyan_bed");
    public static final Block GRAY_BED = byId("gray_bed");
    public static final Block LIME_BED = byId("lime_bed");
    public static final Block PINK_BED = byId("pink_bed");
    public static final Block RED_BED = byId("red_bed");
    public static final Block WHITE_BED = byId("white_bed");
    public static final Block YELLOW_BED = byId("yellow_bed");

    private static Block reg(Block block) {
        BuiltInRegistries.BLOCK.register(block.id, block);
        return block;
    }

    /** Stand-in helper: the registered block with this id (path), or null. */
    public static Block byId(String id) {
        return BuiltInRegistries.BLOCK.getValue(ResourceKey.create(Registries.BLOCK, id));
    }
}
