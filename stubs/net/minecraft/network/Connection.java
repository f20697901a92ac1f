// Stand-in for Minecraft 1.21.11 (Mojang names): a network connection (nothing goes over a wire here)
package net.minecraft.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    public Connection(PacketFlow receiving) {
    }

    public boolean isConnected() { return true; }
    public boolean isConnecting() { return false; }
    public void tick() {
    }
    public void send(Packet<?> packet) {
    }
    public void handleDisconnection() {
    }
}
