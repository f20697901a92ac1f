// Stand-in for Minecraft 1.21.11 (Mojang names): read access to a level
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
