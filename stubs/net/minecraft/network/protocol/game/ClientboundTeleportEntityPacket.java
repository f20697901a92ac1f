// Stand-in for Minecraft 1.21.11 (Mojang names): tells clients an entity moved
package net.minecraft.network.protocol.game;

import java.util.Set;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;

public record ClientboundTeleportEntityPacket(int id, PositionMoveRotation change, Set<Relative> relatives, boolean onGround)
        implements Packet<ClientGamePacketListener> {
    public static ClientboundTeleportEntityPacket teleport(int id, PositionMoveRotation change, Set<Relative> relatives, boolean onGround) {
        return new ClientboundTeleportEntityPacket(id, change, relatives, onGround);
    }
}
