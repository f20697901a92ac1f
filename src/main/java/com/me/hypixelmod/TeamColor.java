/*
 * Lists the team colours and maps each to a chat prefix and to the wool, terracotta and
 * stained-glass items or blocks used for that team. The switch expressions have no default, so
 * adding a constant will not compile until every switch has a case for it.
 */
package com.me.hypixelmod;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public enum TeamColor {
    RED("Red", "§c"),
    BLUE("Blue", "§9"),
    YELLOW("Yellow", "§e"),
    PINK("Pink", "§d"),
    AQUA("Aqua", "§b"),
    WHITE("White", "§f"),
    GRAY("Gray", "§7"),
    Green("Green", "§a");

    /**
     * Display name shown after the colour prefix.
     */
    private final String name;
    /**
     * Minecraft section-sign formatting prefix placed before the name in chat text.
     */
    private final String colorCode;

    TeamColor(String name, String colorCode) {
        this.name = name;
        this.colorCode = colorCode;
    }

    /**
     * Prefix comes first, then the name: RED gives "§cRed", so the name renders with the
     * formatting that prefix selects.
     */
    public String getColoredName() {
        return colorCode + name;
    }

    public Item getWoolItem() {
        // AQUA maps to cyan and Green to lime here and in every other lookup, so those teams'
        // blocks carry a different colour name than the team.
        return switch (this) {
            case RED -> Items.RED_WOOL;
            case BLUE -> Items.BLUE_WOOL;
            case YELLOW -> Items.YELLOW_WOOL;
            case PINK -> Items.PINK_WOOL;
            case AQUA -> Items.CYAN_WOOL;
            case WHITE -> Items.WHITE_WOOL;
            case GRAY -> Items.GRAY_WOOL;
            case Green -> Items.LIME_WOOL;
        };
    }

    public Item getTerracottaItem() {
        return switch (this) {
            case RED -> Items.RED_TERRACOTTA;
            case BLUE -> Items.BLUE_TERRACOTTA;
            case YELLOW -> Items.YELLOW_TERRACOTTA;
            case PINK -> Items.PINK_TERRACOTTA;
            case AQUA -> Items.CYAN_TERRACOTTA;
            case WHITE -> Items.WHITE_TERRACOTTA;
            case GRAY -> Items.GRAY_TERRACOTTA;
            case Green -> Items.LIME_TERRACOTTA;
        };
    }

    public Item getGlassItem() {
        return switch (this) {
            case RED -> Items.RED_STAINED_GLASS;
            case BLUE -> Items.BLUE_STAINED_GLASS;
            case YELLOW -> Items.YELLOW_STAINED_GLASS;
            case PINK -> Items.PINK_STAINED_GLASS;
            case AQUA -> Items.CYAN_STAINED_GLASS;
            case WHITE -> Items.WHITE_STAINED_GLASS;
            case GRAY -> Items.GRAY_STAINED_GLASS;
            case Green -> Items.LIME_STAINED_GLASS;
        };
    }

    /**
     * Returns the default state of the same wool that getWoolItem gives, so held and placed wool
     * match; PopUpTowerManager places this for tower placeholders.
     */
    public BlockState getWoolBlockState() {
        return switch (this) {
            case RED -> Blocks.RED_WOOL.defaultBlockState();
            case BLUE -> Blocks.BLUE_WOOL.defaultBlockState();
            case YELLOW -> Blocks.YELLOW_WOOL.defaultBlockState();
            case PINK -> Blocks.PINK_WOOL.defaultBlockState();
            case AQUA -> Blocks.CYAN_WOOL.defaultBlockState();
            case WHITE -> Blocks.WHITE_WOOL.defaultBlockState();
            case GRAY -> Blocks.GRAY_WOOL.defaultBlockState();
            case Green -> Blocks.LIME_WOOL.defaultBlockState();
        };
    }
}
