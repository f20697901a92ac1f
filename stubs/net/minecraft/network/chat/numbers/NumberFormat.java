// Stand-in for Minecraft 1.21.11 (Mojang names): how a scoreboard number is shown
package net.minecraft.network.chat.numbers;

public interface NumberFormat {
}
