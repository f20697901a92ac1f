// Stand-in for Minecraft 1.21.11 (Mojang names): kinds of slot clicks
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE
}
