// Stand-in for Minecraft 1.21.11 (Mojang names): the outcome of using an item, block or entity
package net.minecraft.world;

public enum InteractionResult { SUCCESS, CONSUME, FAIL, PASS }
