// Stand-in for Minecraft 1.21.11 (Mojang names): firework rocket component
package net.minecraft.world.item.component;

import java.util.List;

public record Fireworks(int flightDuration, List<FireworkExplosion> explosions) {
}
