// Stand-in for Minecraft 1.21.11 (Mojang names): a player's play connection; keeps the packets sent to the player
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final Connection connection;
    private final List<Packet<?>> sentPackets = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        this.connection = connection;
        this.player = player;
    }

    /**
     * Empty here; in Minecraft this ticks the player's connection.
     */
    public void send(Packet<?> packet) {
        sentPackets.add(packet);
        connection.send(packet);
    }

    public void tick() {
    }

    /** The packets this player was sent, oldest first. */
    public List<Packet<?>> getSentPackets() { return sentPackets; }
}
