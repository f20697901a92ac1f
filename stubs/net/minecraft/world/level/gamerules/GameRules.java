// Stand-in for Minecraft 1.21.11 (Mojang names): a level's game rule values
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final GameRule<Boolean> ADVANCE_TIME = new GameRule<>(true);
    public static final GameRule<Boolean> ADVANCE_WEATHER = new GameRule<>(true);
    public static final GameRule<Boolean> NATURAL_HEALTH_REGENERATION = new GameRule<>(true);
    public static final GameRule<Boolean> SHOW_ADVANCEMENT_MESSAGES = new GameRule<>(true);
    public static final GameRule<Boolean> SPAWN_MOBS = new GameRule<>(true);
    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) { return (T) values.getOrDefault(rule, rule.defaultValue()); }

    public <T> void set(GameRule<T> rule, T value, MinecraftServer server) { values.put(rule, value); }
}
