// Stand-in for Minecraft 1.21.11 (Mojang names): context handed to command registration
package net.minecraft.commands;

public interface CommandBuildContext {
}
