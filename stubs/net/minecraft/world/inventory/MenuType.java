// Stand-in for Minecraft 1.21.11 (Mojang names): menu screen types
package net.minecraft.world.inventory;

public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>();
}
