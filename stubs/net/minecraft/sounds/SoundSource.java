// Stand-in for Minecraft 1.21.11 (Mojang names): sound categories
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, PLAYERS
}
