// Stand-in for Minecraft 1.21.11 (Mojang names): the players on the server; joins and respawns
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

/**
 * Tracks joined players, swapping a respawned one in at its list slot.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        player.connection = new ServerGamePacketListenerImpl(server, connection, player, cookie);
        players.add(player);
        player.level().addFreshEntity(player);
        // JOIN listeners get a null packet sender, unlike in Fabric.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, null, server);
    }

    /** Replaces the player by a new ServerPlayer on the same connection and spot (COPY_FROM, then AFTER_RESPAWN). */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData, Entity.RemovalReason reason) {
        player.remove(reason);
        ServerLevel level = player.level();
        ServerPlayer newPlayer = new ServerPlayer(server, level, player.getGameProfile(), player.clientInformation());
        newPlayer.connection = player.connection;
        if (newPlayer.connection != null) newPlayer.connection.player = newPlayer;
        // The new player keeps the old spot; Minecraft moves it to its respawn point.
        newPlayer.snapTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        newPlayer.restoreFrom(player, keepAllPlayerData);
        int index = players.indexOf(player);
        if (index >= 0) players.set(index, newPlayer);
        else players.add(newPlayer);
        level.addFreshEntity(newPlayer);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, newPlayer, keepAllPlayerData);
        return newPlayer;
    }
}
