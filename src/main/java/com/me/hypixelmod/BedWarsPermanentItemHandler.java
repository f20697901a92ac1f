/*
 * Saves a player's permanent gear and gives it back after a respawn. savePermanentItems copies the
 * matching armor and the matching stacks from the 36 main inventory slots into two static maps
 * keyed by UUID. The AFTER_RESPAWN listener added by register() calls restorePermanentItems on the
 * new player entity, which takes both entries out and reapplies them. Nothing comes back unless a
 * save ran for that UUID before the respawn, and each save is consumed by one restore.
 */
package com.me.hypixelmod;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/** Keeps what a Bedwars player owns for good (permanent armor, shears, the "Permanent" sword) across deaths. */
public class BedWarsPermanentItemHandler {

    /**
     * Only these four slots are snapshotted as armor; the hand slots are skipped by this pass.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS =
            {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    /**
     * Kept by item type alone, whatever their lore; helmets, chestplates and swords are not
     * listed, so they count only through lore.
     */
    private static final Set<Item> PERMANENT_ITEMS = Set.of(Items.SHEARS,
            Items.CHAINMAIL_BOOTS, Items.CHAINMAIL_LEGGINGS,
            Items.IRON_BOOTS, Items.IRON_LEGGINGS,
            Items.DIAMOND_BOOTS, Items.DIAMOND_LEGGINGS);

    /**
     * Keyed by UUID, not by entity, because a respawn builds a new ServerPlayer with the same
     * UUID. An entry lives from a save until the next restore.
     */
    private static final Map<UUID, Map<EquipmentSlot, ItemStack>> savedArmor = new HashMap<>();
    private static final Map<UUID, List<ItemStack>> savedItems = new HashMap<>();

    public static void register() {
        // The alive flag is ignored, so every respawn this event reports triggers a restore.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> restorePermanentItems(newPlayer));
    }

    /**
     * Empty stacks are never permanent. Otherwise either the type is in PERMANENT_ITEMS or a lore
     * line contains "Permanent" (case-sensitive, so "permanent" does not match).
     */
    public static boolean isPermanentItem(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (PERMANENT_ITEMS.contains(stack.getItem())) return true;
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) {
            for (Component line : lore.lines()) {
                if (line.getString().contains("Permanent")) return true;
            }
        }
        return false;
    }

    /**
     * True for anything tagged as a pickaxe or an axe, and for shears.
     */
    public static boolean isToolOrShears(ItemStack stack) {
        return stack.is(ItemTags.PICKAXES) || stack.is(ItemTags.AXES) || stack.is(Items.SHEARS);
    }

    /**
     * Overwrites any earlier snapshot for this UUID. Stacks are copied, so changes to the dying
     * player's inventory afterwards do not reach the snapshot.
     */
    public static void savePermanentItems(ServerPlayer player) {
        Map<EquipmentSlot, ItemStack> armor = new EnumMap<>(EquipmentSlot.class);
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            if (isPermanentItem(stack)) armor.put(slot, stack.copy());
        }
        List<ItemStack> items = new ArrayList<>();
        Inventory inv = player.getInventory();
        // Slots 0 to 35 are the hotbar and main grid, so armor is not counted a second time here.
        for (int i = 0; i < 36; i++) {
            ItemStack stack = inv.getItem(i);
            if (isPermanentItem(stack)) items.add(stack.copy());
        }
        // Empty map and list are stored too, so a restore always finds and clears this player's
        // entry.
        savedArmor.put(player.getUUID(), armor);
        savedItems.put(player.getUUID(), items);
    }

    /**
     * Removing both entries makes a second restore do nothing. Saved armor replaces whatever the
     * respawned player wears in those slots.
     */
    public static void restorePermanentItems(ServerPlayer player) {
        Map<EquipmentSlot, ItemStack> armor = savedArmor.remove(player.getUUID());
        List<ItemStack> items = savedItems.remove(player.getUUID());
        if (armor != null) armor.forEach(player::setItemSlot);
        if (items == null) return;
        Inventory inv = player.getInventory();
        for (ItemStack stack : items) {
            // Skipped if the type is already held. With two saved stacks of shears, the first is
            // added and the second is dropped because holds is then true.
            if (!holds(inv, stack.getItem())) inv.add(stack);
        }
    }

    /**
     * Scans the same 0 to 35 range that savePermanentItems reads.
     */
    private static boolean holds(Inventory inv, Item item) {
        for (int i = 0; i < 36; i++) {
            if (inv.getItem(i).is(item)) return true;
        }
        return false;
    }
}
