// Stand-in for Minecraft 1.21.11 (Mojang names): the server: overworld, players, scoreboard, task queue and tick loop
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.scores.Scoreboard;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList(this);
    private final Scoreboard scoreboard = new Scoreboard();
    private final Commands commands = new Commands();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public ServerLevel overworld() { return overworld; }
    public PlayerList getPlayerList() { return playerList; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public StructureTemplateManager getStructureManager() { return structureManager; }
    public Commands getCommands() { return commands; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, 4); }

    /** Queues a task for the start of the next tick; safe from any thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        for (int n = tasks.size(); n > 0; n--) {
            try {
                tasks.poll().run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        overworld.tick(hasTimeLeft);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
