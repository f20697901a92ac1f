// Stand-in for Minecraft 1.21.11 (Mojang names): a status effect kind
package net.minecraft.world.effect;

public class MobEffect {
    private final String name;

    MobEffect(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
