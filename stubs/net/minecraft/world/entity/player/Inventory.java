// Stand-in for Minecraft 1.21.11 (Mojang names): a player's 36 slots (0-8 hotbar) plus armor 36-39 and offhand 40 from the equipment
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private static final EquipmentSlot[] EQUIPMENT_SLOTS =
            {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};
    public final Player player;
    private final ItemStack[] items = new ItemStack[36];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getSelectedSlot() { return selected; }
    public ItemStack getSelectedItem() { return items[selected]; }

    @Override public int getContainerSize() { return 41; }
    @Override public ItemStack getItem(int slot) { return slot < 36 ? items[slot] : player.getItemBySlot(EQUIPMENT_SLOTS[slot - 36]); }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 36) items[slot] = stack;
        else player.setItemSlot(EQUIPMENT_SLOTS[slot - 36], stack);
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < 41; i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    @Override public ItemStack removeItem(int slot, int amount) { return getItem(slot).isEmpty() ? ItemStack.EMPTY : getItem(slot).split(amount); }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    /**
     * Empty here, while Minecraft's inventory counts each change in it.
     */
    @Override public void setChanged() { }
    @Override public boolean stillValid(Player player) { return true; }

    @Override
    public void clearContent() {
        for (int i = 0; i < 41; i++) setItem(i, ItemStack.EMPTY);
    }

    /** Merges into stacks of the same item, then fills empty slots; shrinks the given stack by what fit. True if all fit. */
    public boolean add(ItemStack stack) {
        // Merging starts at slot 0 and never reaches the offhand, unlike Minecraft, which tries
        // the selected slot and the offhand before the rest of the inventory.
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            ItemStack here = items[i];
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int n = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                if (n > 0) {
                    here.grow(n);
                    stack.shrink(n);
                }
            }
        }
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) items[i] = stack.split(stack.getMaxStackSize());
        }
        return stack.isEmpty();
    }

    public boolean contains(ItemStack stack) {
        for (int i = 0; i < 41; i++) {
            ItemStack here = getItem(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) return true;
        }
        return false;
    }
}
