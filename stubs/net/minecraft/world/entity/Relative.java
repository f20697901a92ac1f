// Stand-in for Minecraft 1.21.11 (Mojang names): teleport components taken relative to the current ones
package net.minecraft.world.entity;

/**
 * Minecraft also has rotation and motion components; this stub lists only X, Y and Z.
 */
public enum Relative { X, Y, Z }
