// Stand-in for Minecraft 1.21.11 (Mojang names): the client side of the play protocol
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
