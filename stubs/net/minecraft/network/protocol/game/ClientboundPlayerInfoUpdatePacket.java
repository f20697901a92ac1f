// Stand-in for Minecraft 1.21.11 (Mojang names): adds players to the clients' player lists
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public record ClientboundPlayerInfoUpdatePacket(List<ServerPlayer> entries) implements Packet<ClientGamePacketListener> {
    public static ClientboundPlayerInfoUpdatePacket createPlayerInitializing(Collection<ServerPlayer> players) {
        return new ClientboundPlayerInfoUpdatePacket(List.copyOf(players));
    }
}
