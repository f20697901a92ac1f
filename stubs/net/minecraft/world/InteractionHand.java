// Stand-in for Minecraft 1.21.11 (Mojang names): which hand is used
package net.minecraft.world;

/**
 * Minecraft also has OFF_HAND; this stub lists only MAIN_HAND.
 */
public enum InteractionHand { MAIN_HAND }
