// Stand-in for Minecraft 1.21.11 (Mojang names): shows an objective in a display slot (the sidebar) of one client
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;

public record ClientboundSetDisplayObjectivePacket(DisplaySlot slot, Objective objective) implements Packet<ClientGamePacketListener> {
}
