// Stand-in for Minecraft 1.21.11 (Mojang names): who or what has a score (here: a sidebar line)
package net.minecraft.world.scores;

public interface ScoreHolder {
    String getScoreboardName();

    static ScoreHolder forNameOnly(String name) { return () -> name; }
}
