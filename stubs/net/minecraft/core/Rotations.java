// Stand-in for Minecraft 1.21.11 (Mojang names): armor stand pose angles
package net.minecraft.core;

public record Rotations(float x, float y, float z) {
}
