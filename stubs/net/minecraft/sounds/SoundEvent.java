// Stand-in for Minecraft 1.21.11 (Mojang names): a sound by id
package net.minecraft.sounds;

public record SoundEvent(String location) {
}
