// Stand-in for Minecraft 1.21.11 (Mojang names): where an objective is shown
package net.minecraft.world.scores;

/**
 * Only SIDEBAR exists here; Minecraft also has list, below-name and team slots.
 */
public enum DisplaySlot { SIDEBAR }
