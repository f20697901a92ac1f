// Stand-in for Minecraft 1.21.11 (Mojang names): the items the mod names (block items wrap the same-named block)
package net.minecraft.world.item;

import net.minecraft.world.level.block.Blocks;

/**
 * Each item carries only its id and a stack size worked out from that id; Minecraft's items also
 * carry durability, attributes and other properties, and many more items exist.
 */
public final class Items {
    public static final Item AIR = block("air");
    public static final Item ARROW = item("arrow");
    public static final Item BARRIER = block("barrier");
    public static final Item BEACON = block("beacon");
    public static final Item BELL = block("bell");
    public static final Item BLUE_STAINED_GLASS = block("blue_stained_glass");
    public static final Item BLUE_TERRACOTTA = block("blue_terracotta");
    public static final Item BLUE_WOOL = block("blue_wool");
    public static final Item BOW = item("bow");
    public static final Item BREWING_STAND = block("brewing_stand");
    /**
     * Stacks to 1 here through the name pattern in Item, though Minecraft's empty bucket stacks to
     * 16.
     */
    public static final Item BUCKET = item("bucket");
    public static final Item CHAINMAIL_BOOTS = item("chainmail_boots");
    public static final Item CHAINMAIL_LEGGINGS = item("chainmail_leggings");
    public static final Item CYAN_STAINED_GLASS = block("cyan_stained_glass");
    public static final Item CYAN_TERRACOTTA = block("cyan_terracotta");
    public static final Item CYAN_WOOL = block("cyan_wool");
    public static final Item DIAMOND = item("diamond");
    public static final Item DIAMOND_AXE = item("diamond_axe");
    public static final Item DIAMOND_BOOTS = item("diamond_boots");
    public static final Item DIAMOND_CHESTPLATE = item("diamond_chestplate");
    public static final Item DIAMOND_LEGGINGS = item("diamond_leggings");
    public static final Item DIAMOND_PICKAXE = item("diamond_pickaxe");
    public static final Item DIAMOND_SWORD = item("diamond_sword");
    public static final Item EGG = item("egg");
    public static final Item EMERALD = item("emerald");
    public static final Item ENDER_PEARL = item("ender_pearl");
    public static final Item END_STONE = block("end_stone");
    public static final Item FIREWORK_ROCKET = item("firework_rocket");
    public static final Item FIRE_CHARGE = item("fire_charge");
    public static final Item FURNACE = block("furnace");
    public static final Item GOLDEN_APPLE = item("golden_apple");
    public static final Item GOLDEN_AXE = item("golden_axe");
    public static final Item GOLDEN_BOOTS = item("golden_boots");
    public static final Item GOLDEN_LEGGINGS = item("golden_leggings");
    public static final Item GOLDEN_PICKAXE = item("golden_pickaxe");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item GRAY_STAINED_GLASS = block("gray_stained_glass");
    public static final Item GRAY_TERRACOTTA = block("gray_terracotta");
    public static final Item GRAY_WOOL = block("gray_wool");
    public static final Item IRON_AXE = item("iron_axe");
    public static final Item IRON_BOOTS = item("iron_boots");
    public static final Item IRON_CHESTPLATE = item("iron_chestplate");
    public static final Item IRON_GOLEM_SPAWN_EGG = item("iron_golem_spawn_egg");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item IRON_LEGGINGS = item("iron_leggings");
    public static final Item IRON_PICKAXE = item("iron_pickaxe");
    public static final Item IRON_SWORD = item("iron_sword");
    public static final Item LADDER = block("ladder");
    public static final Item LEATHER_BOOTS = item("leather_boots");
    public static final Item LEATHER_CHESTPLATE = item("leather_chestplate");
    public static final Item LEATHER_HELMET = item("leather_helmet");
    public static final Item LEATHER_LEGGINGS = item("leather_leggings");
    public static final Item LIME_STAINED_GLASS = block("lime_stained_glass");
    public static final Item LIME_TERRACOTTA = block("lime_terracotta");
    public static final Item LIME_WOOL = block("lime_wool");
    public static final Item MILK_BUCKET = item("milk_bucket");
    public static final Item NETHERITE_BOOTS = item("netherite_boots");
    public static final Item NETHERITE_LEGGINGS = item("netherite_leggings");
    public static final Item NETHER_STAR = item("nether_star");
    public static final Item OBSIDIAN = block("obsidian");
    public static final Item ORANGE_TERRACOTTA = block("orange_terracotta");
    public static final Item PINK_STAINED_GLASS = block("pink_stained_glass");
    public static final Item PINK_TERRACOTTA = block("pink_terracotta");
    public static final Item PINK_WOOL = block("pink_wool");
    public static final Item POTION = item("potion");
    public static final Item RED_STAINED_GLASS = block("red_stained_glass");
    public static final Item RED_TERRACOTTA = block("red_terracotta");
    public static final Item RED_WOOL = block("red_wool");
    public static final Item SCULK_SHRIEKER = block("sculk_shrieker");
    public static final Item SHEARS = item("shears");
    public static final Item SNOWBALL = item("snowball");
    public static final Item SPIDER_EYE = item("spider_eye");
    public static final Item SPLASH_POTION = item("splash_potion");
    public static final Item SPONGE = block("sponge");
    public static final Item STICK = item("stick");
    public static final Item STONE_AXE = item("stone_axe");
    public static final Item STONE_SWORD = item("stone_sword");
    public static final Item TNT = block("tnt");
    public static final Item TRAPPED_CHEST = block("trapped_chest");
    public static final Item WATER_BUCKET = item("water_bucket");
    public static final Item WHITE_STAINED_GLASS = block("white_stained_glass");
    public static final Item WHITE_TERRACOTTA = block("white_terracotta");
    public static final Item WHITE_WOOL = block("white_wool");
    public static final Item WOODEN_AXE = item("wooden_axe");
    public static final Item WOODEN_PICKAXE = item("wooden_pickaxe");
    public static final Item WOODEN_SWORD = item("wooden_sword");
    public static final Item YELLOW_STAINED_GLASS = block("yellow_stained_glass");
    public static final Item YELLOW_TERRACOTTA = block("yellow_terracotta");
    public static final Item YELLOW_WOOL = block("yellow_wool");

    private static Item item(String id) {
        return new Item(id);
    }

    private static Item block(String id) {
        return new BlockItem(Blocks.byId(id), id);
    }
}
