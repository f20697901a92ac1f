// Stand-in for Minecraft 1.21.11 (Mojang names): a menu of slots with a carried (cursor) stack
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    public boolean stillValid(Player player) {
        return true;
    }

    /**
     * The button is ignored, so a right click acts like a left one; Minecraft splits or places
     * single items with it and drops the carried stack on clicks outside.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            if (slot.mayPickup(player)) quickMoveStack(player, slotId);
        } else if (clickType == ClickType.PICKUP) {
            if (carried.isEmpty()) {
                if (slot.mayPickup(player) && slot.hasItem()) {
                    carried = slot.getItem();
                    slot.set(ItemStack.EMPTY);
                }
            } else if (slot.mayPlace(carried)) {
                ItemStack here = slot.getItem();
                if (here.isEmpty()) {
                    slot.set(carried);
                    carried = ItemStack.EMPTY;
                } else if (ItemStack.isSameItemSameComponents(here, carried)) {
                    int n = Math.min(carried.getCount(), here.getMaxStackSize() - here.getCount());
                    here.grow(n);
                    carried.shrink(n);
                } else if (slot.mayPickup(player)) {
                    slot.set(carried);
                    carried = here;
                }
            }
        }
    }
}
