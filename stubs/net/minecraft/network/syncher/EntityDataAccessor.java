// Stand-in for Minecraft 1.21.11 (Mojang names): the key of one synced entity value
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id) {
}
