// Stand-in for Minecraft 1.21.11 (Mojang names): one game rule (compared by identity) with its default
package net.minecraft.world.level.gamerules;

public final class GameRule<T> {
    private final T defaultValue;

    GameRule(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T defaultValue() { return defaultValue; }
}
