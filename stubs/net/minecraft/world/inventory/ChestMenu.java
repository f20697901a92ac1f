// Stand-in for Minecraft 1.21.11 (Mojang names): a chest-style menu (container rows, then the player's 36 slots)
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/**
 * No quickMoveStack override, so shift-clicks move nothing, unlike Minecraft's chest menu.
 */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;

    public ChestMenu(MenuType<?> menuType, int containerId, Inventory playerInventory, Container container, int rows) {
        super(menuType, containerId);
        this.container = container;
        for (int i = 0; i < rows * 9; i++) addSlot(new Slot(container, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        int top = rows * 18 + 31;
        for (int i = 9; i < 36; i++) addSlot(new Slot(playerInventory, i, 8 + i % 9 * 18, top + i / 9 * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(playerInventory, i, 8 + i * 18, top + 76));
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }
}
