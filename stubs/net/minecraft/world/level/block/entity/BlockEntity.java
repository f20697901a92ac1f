// Stand-in for Minecraft 1.21.11 (Mojang names): block entity (none are kept in this stand-in)
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
