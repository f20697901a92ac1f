// Stand-in for Minecraft 1.21.11 (Mojang names): the direction packets travel
package net.minecraft.network.protocol;

public enum PacketFlow { SERVERBOUND }
