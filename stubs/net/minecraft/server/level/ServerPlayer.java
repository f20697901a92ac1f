// Stand-in for Minecraft 1.21.11 (Mojang names): a connected player on the server; keeps the chat lines it was sent
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final ClientInformation clientInformation;
    private final List<Component> chatLines = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, profile);
        this.clientInformation = clientInformation;
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public ClientInformation clientInformation() { return clientInformation; }

    public boolean setGameMode(GameType gameType) { return gameMode.changeGameModeForPlayer(gameType); }
    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    @Override
    public void sendSystemMessage(Component message) { chatLines.add(message); }

    /** The chat lines this player was sent, oldest first. */
    public List<Component> getChatLines() { return chatLines; }

    /** What this player types runs with permission level 0: the stand-in has no operators. */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(level().getServer(), 0); }

    /** A player who really dies comes back at once as a new ServerPlayer, as when the client clicks "Respawn". */
    @Override
    public void die(DamageSource source) {
        level().getServer().getPlayerList().respawn(this, false, RemovalReason.KILLED);
    }

    public void restoreFrom(ServerPlayer oldPlayer, boolean keepEverything) {
        gameMode.changeGameModeForPlayer(oldPlayer.gameMode.getGameModeForPlayer());
        if (keepEverything) {
            for (int i = 0; i < getInventory().getContainerSize(); i++) getInventory().setItem(i, oldPlayer.getInventory().getItem(i));
            setHealth(oldPlayer.getHealth());
        }
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(oldPlayer, this, keepEverything);
    }
}
