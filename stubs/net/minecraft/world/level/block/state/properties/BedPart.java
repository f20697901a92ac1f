// Stand-in for Minecraft 1.21.11 (Mojang names): which half of a bed
package net.minecraft.world.level.block.state.properties;

public enum BedPart {
    HEAD, FOOT
}
