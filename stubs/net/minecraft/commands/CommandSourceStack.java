// Stand-in for Minecraft 1.21.11 (Mojang names): who runs a command (here: the server console)
package net.minecraft.commands;

import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
    private final MinecraftServer server;

    public CommandSourceStack(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
