/*
 * Drives the Item Shop menu as a lone Red player and checks purchases. The price is taken only
 * when the player has enough of the right currency, even when it is spread over several stacks.
 * Blocks come in the team's colour, and swords, armour and tools replace the tier they upgrade.
 * Most tests first click a category slot and then buy from slots 19 to 25 of that page.
 */
package com.me.hypixelmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ShopTest extends ActionTestBase {
    /**
     * Every test starts from a fresh game with the Item Shop menu open for Alice.
     */
    private ServerPlayer shopper() {
        startGame("Alice"); // alone: Red Team
        ServerPlayer a = player("Alice");
        open(a, "Item Shop");
        return a;
    }

    @Test
    void purchaseTakesTheCostOrIsRefused() {
        ServerPlayer a = shopper();
        give(a, Items.IRON_INGOT, 3);
        click(a, 5);
        click(a, 22); // 16 ladders, 4 iron
        // Three iron is one short of the four-iron price, so the click is refused and nothing is
        // given.
        assertEquals("Not enough Iron!", lastChat(a));
        assertEquals(0, count(a, Items.LADDER));
        give(a, Items.IRON_INGOT, 2);
        click(a, 22);
        assertEquals(16, count(a, Items.LADDER));
        // 3 + 2 = 5 iron minus the price of 4 leaves 1.
        assertEquals(1, count(a, Items.IRON_INGOT));
    }

    @Test
    void blocksComeInTheTeamsColour() {
        ServerPlayer a = shopper();
        give(a, Items.IRON_INGOT, 28);
        click(a, 5);
        // Slots 19 to 21 buy the wool, terracotta and glass offers in turn.
        for (int slot = 19; slot <= 21; slot++) click(a, slot);
        assertEquals(16, count(a, Items.RED_WOOL));
        assertEquals(16, count(a, Items.RED_TERRACOTTA));
        assertEquals(4, count(a, Items.RED_STAINED_GLASS));
        assertEquals(0, count(a, Items.WHITE_WOOL) + count(a, Items.ORANGE_TERRACOTTA) + count(a, Items.WHITE_STAINED_GLASS));
    }

    @Test
    void boughtSwordReplacesTheWoodenOne() {
        ServerPlayer a = shopper();
        assertTrue(a.getInventory().getItem(0).is(Items.WOODEN_SWORD));
        give(a, Items.IRON_INGOT, 10);
        click(a, 19); // quick buy: stone sword
        assertTrue(a.getInventory().getItem(0).is(Items.STONE_SWORD));
        // The wooden sword must be gone from the inventory, not just moved out of slot 0.
        assertEquals(0, count(a, Items.WOODEN_SWORD));
        assertEquals(1, count(a, Items.STONE_SWORD));
    }

    @Test
    void armorIsWornAndEachTierReplacesBootsAndLeggings() {
        ServerPlayer a = shopper();
        give(a, Items.IRON_INGOT, 24);
        give(a, Items.GOLD_INGOT, 12);
        give(a, Items.EMERALD, 6);
        click(a, 2);
        Item[][] tiers = {{Items.CHAINMAIL_BOOTS, Items.CHAINMAIL_LEGGINGS}, {Items.IRON_BOOTS, Items.IRON_LEGGINGS},
                {Items.DIAMOND_BOOTS, Items.DIAMOND_LEGGINGS}};
        for (int i = 0; i < 3; i++) {
            // Each tier at slots 19, 20 and 21 must be worn at once and replace the previous boots
            // and leggings.
            click(a, 19 + i);
            assertTrue(a.getItemBySlot(EquipmentSlot.FEET).is(tiers[i][0]));
            assertTrue(a.getItemBySlot(EquipmentSlot.LEGS).is(tiers[i][1]));
            assertEquals(1, count(a, tiers[i][0]));
        }
        assertTrue(a.getItemBySlot(EquipmentSlot.HEAD).is(Items.LEATHER_HELMET));
        assertTrue(a.getItemBySlot(EquipmentSlot.CHEST).is(Items.LEATHER_CHESTPLATE));
        // The three tiers together use up exactly 24 iron, 12 gold and 6 emeralds.
        assertEquals(0, count(a, Items.IRON_INGOT) + count(a, Items.GOLD_INGOT) + count(a, Items.EMERALD));
    }

    @Test
    void costIsReadInEachCurrencyAndTakenAcrossStacks() {
        ServerPlayer a = shopper();
        a.getInventory().setItem(10, new ItemStack(Items.GOLD_INGOT, 5));
        a.getInventory().setItem(20, new ItemStack(Items.GOLD_INGOT, 4));
        // Nine gold sits in two stacks, 5 in slot 10 and 4 in slot 20, so the 8-gold TNT must
        // drain both and leave 1.
        click(a, 6);
        click(a, 20); // TNT, 8 gold
        assertEquals(1, count(a, Items.TNT));
        assertEquals(1, count(a, Items.GOLD_INGOT));
        click(a, 25); // bridge egg, 1 emerald
        // The refusal names the currency the offer is priced in.
        assertEquals("Not enough Emeralds!", lastChat(a));
        give(a, Items.EMERALD, 1);
        click(a, 25);
        assertEquals(1, count(a, Items.EGG));
        assertEquals(0, count(a, Items.EMERALD));
    }

    @Test
    void toolsGoUpOneTierAtATime() {
        ServerPlayer a = shopper();
        give(a, Items.IRON_INGOT, 20);
        give(a, Items.GOLD_INGOT, 12);
        give(a, Items.EMERALD, 12);
        click(a, 3);
        click(a, 20); // wooden axe
        Item[] picks = {Items.WOODEN_PICKAXE, Items.IRON_PICKAXE, Items.GOLDEN_PICKAXE, Items.DIAMOND_PICKAXE};
        for (int i = 0; i < 4; i++) {
            // Each click on slot 19 moves the pickaxe one step along picks and removes the step
            // before.
            click(a, 19);
            assertEquals(1, count(a, picks[i]));
            if (i > 0) assertEquals(0, count(a, picks[i - 1]));
        }
        assertEquals(1, count(a, Items.WOODEN_AXE));
        // Buying the axe a second time upgrades it from wooden to iron without touching the
        // pickaxe.
        click(a, 20);
        assertEquals(0, count(a, Items.WOODEN_AXE));
        assertEquals(1, count(a, Items.IRON_AXE));
        assertEquals(1, count(a, Items.DIAMOND_PICKAXE));
        // At the top tier the offer is replaced by a Max Tier Reached item.
        assertEquals("Max Tier Reached", a.containerMenu.getSlot(19).getItem().getHoverName().getString());
        click(a, 19);
        // Clicking it charges nothing: the 3 emeralds left over stay, and the pickaxe is
        // unchanged.
        assertEquals(3, count(a, Items.EMERALD));
        assertEquals(1, count(a, Items.DIAMOND_PICKAXE));
    }
}
