// Stand-in for Minecraft 1.21.11 (Mojang names): a client's settings (none matter here)
package net.minecraft.server.level;

public record ClientInformation() {
    public static ClientInformation createDefault() { return new ClientInformation(); }
}
