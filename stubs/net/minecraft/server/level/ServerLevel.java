// Stand-in for Minecraft 1.21.11 (Mojang names): the overworld of the server, with its game rules
package net.minecraft.server.level;

import java.util.function.BooleanSupplier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final GameRules gameRules = new GameRules();

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public GameRules getGameRules() { return gameRules; }

    public void tick(BooleanSupplier hasTimeLeft) {
        tickEntities();
    }
}
