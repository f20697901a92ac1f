// Stand-in for Minecraft 1.21.11 (Mojang names): chat colours the mod uses
package net.minecraft;

public enum ChatFormatting {
    DARK_GREEN, DARK_RED, GOLD, GRAY, DARK_GRAY, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE
}
