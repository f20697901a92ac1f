// Stand-in for Minecraft 1.21.11 (Mojang names): why an entity is created
package net.minecraft.world.entity;

/**
 * Minecraft has many more reasons; this stub lists only COMMAND.
 */
public enum EntitySpawnReason { COMMAND }
