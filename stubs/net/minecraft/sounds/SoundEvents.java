// Stand-in for Minecraft 1.21.11 (Mojang names): sounds the mod plays
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent ENDER_DRAGON_GROWL = new SoundEvent("minecraft:entity.ender_dragon.growl");
    public static final SoundEvent BELL_BLOCK = new SoundEvent("minecraft:block.bell.use");
}
