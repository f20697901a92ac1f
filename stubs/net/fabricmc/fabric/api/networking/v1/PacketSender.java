// Stand-in for Fabric API: packet sender handed to connection events
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
