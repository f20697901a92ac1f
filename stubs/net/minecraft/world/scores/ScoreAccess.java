// Stand-in for Minecraft 1.21.11 (Mojang names): read/write access to one score
package net.minecraft.world.scores;

public interface ScoreAccess {
    int get();

    void set(int value);
}
