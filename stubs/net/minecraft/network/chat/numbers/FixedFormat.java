// Stand-in for Minecraft 1.21.11 (Mojang names): shows a fixed text instead of the score
package net.minecraft.network.chat.numbers;

import net.minecraft.network.chat.Component;

public record FixedFormat(Component value) implements NumberFormat {
}
