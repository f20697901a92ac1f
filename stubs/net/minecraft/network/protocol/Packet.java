// Stand-in for Minecraft 1.21.11 (Mojang names): a network packet for listener type T
package net.minecraft.network.protocol;

public interface Packet<T> {
}
