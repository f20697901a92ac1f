// Stand-in for Minecraft 1.21.11 (Mojang names): the game modes
package net.minecraft.world.level;

public enum GameType { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
