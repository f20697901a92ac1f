// Stand-in for Minecraft 1.21.11 (Mojang names): one holder's score in an objective
package net.minecraft.world.scores;

public record PlayerScoreEntry(String owner, int value) {
}
