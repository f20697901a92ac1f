// Stand-in for Minecraft 1.21.11 (Mojang names): adds or removes an objective on one client
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.Objective;

public record ClientboundSetObjectivePacket(Objective objective, int method) implements Packet<ClientGamePacketListener> {
    public static final int METHOD_ADD = 0;
    public static final int METHOD_REMOVE = 1;
}
