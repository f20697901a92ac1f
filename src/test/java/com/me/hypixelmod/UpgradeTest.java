/*
 * Drives the team Upgrades menu and checks what each purchase does: sharpness on swords, trap
 * queueing and triggering, forge output at the generator, the collapse trap and the doubling trap
 * price. Each test gives the player diamonds, buys, reads the menu or chat for the result, and
 * ticks the server where the effect shows up later.
 */
package com.me.hypixelmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class UpgradeTest extends ActionTestBase {
    @Test
    void sharpenedSwordsCostFourDiamondsAndSharpenTheTeamsSwords() {
        startGame("Alice");
        ServerPlayer a = player("Alice");
        var sharpness = server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SHARPNESS);
        give(a, Items.DIAMOND, 3);
        open(a, "Upgrades");
        click(a, 10);
        assertEquals("§cNot enough Diamonds! (Requires 4)", lastChat(a));
        // The tick gives the game a chance to apply any upgrade, so the sword must still have no
        // sharpness after the refusal.
        tick(1);
        assertEquals(0, EnchantmentHelper.getItemEnchantmentLevel(sharpness, a.getInventory().getItem(0)));
        give(a, Items.DIAMOND, 1);
        click(a, 10);
        assertEquals("§aTeam upgraded: Sharpened Swords!", lastChat(a));
        assertEquals(0, count(a, Items.DIAMOND));
        tick(1);
        assertEquals(1, EnchantmentHelper.getItemEnchantmentLevel(sharpness, a.getInventory().getItem(0)));
    }

    @Test
    void trapIsQueuedAndSetOffByAnEnemyEnteringTheBase() {
        BedwarsGame game = startGame("Alice", "Bob");
        ServerPlayer a = player("Alice"), b = player("Bob");
        BlockPos bed = game.getBedPos(team(a));
        give(a, Items.DIAMOND, 1);
        open(a, "Upgrades");
        click(a, 30);
        // Slot 45 shows the first queued trap.
        assertEquals("Queued: BLINDNESS", a.containerMenu.getSlot(45).getItem().getHoverName().getString());
        tick(20);
        // Twenty ticks with Bob away from Alice's base must not set the trap off.
        assertFalse(b.hasEffect(MobEffects.BLINDNESS));
        // Bob steps to bed + (0.5, 0, 4.5), inside Alice's base; one tick later he must be blinded
        // and shown the trap title.
        moveTo(b, bed.getX() + 0.5, bed.getY(), bed.getZ() + 4.5);
        tick(1);
        assertTrue(b.hasEffect(MobEffects.BLINDNESS));
        assertTrue(titles(b).stream().anyMatch(t -> t.endsWith("§lTrap Assigned")), titles(b).toString());
        open(a, "Upgrades");
        // Setting off the trap empties its queue slot.
        assertEquals("Empty Trap Slot", a.containerMenu.getSlot(45).getItem().getHoverName().getString());
    }

    @Test
    void forgeDropsIronAndGoldAtTheTeamsGenerator() {
        startGame("Alice");
        command("bedwars start"); // a second game on the same server
        // 205 ticks take the second game past its countdown, after which currentGame refers to it.
        tick(205);
        BedwarsGame game = HypixelMod.currentGame;
        ServerPlayer a = player("Alice");
        BlockPos gen = game.getBedPos(team(a)).offset(0, 0, 5); // the maps' gen offset for Red
        tick(240);
        // Before the forge upgrade no iron lands at this exact point.
        assertEquals(0, dropsAt(gen, Items.IRON_INGOT));
        give(a, Items.DIAMOND, 4);
        open(a, "Upgrades");
        click(a, 14);
        assertEquals("§aTeam Forge upgraded to Tier 1!", lastChat(a));
        tick(120);
        assertEquals(4, dropsAt(gen, Items.IRON_INGOT)); // Tier 1: one iron every 30 ticks
        assertTrue(dropsAt(gen, Items.GOLD_INGOT) > 0);
    }

    /**
     * Counts dropped stacks of item lying within 0.001 blocks (squared distance under 1e-6) of the
     * centre of pos's bottom face, so only drops sitting exactly at the generator point count.
     */
    private long dropsAt(BlockPos pos, Item item) {
        return entities(ItemEntity.class).stream().filter(e -> e.getItem().is(item)
                && e.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) < 1e-6).count();
    }

    @Test
    void collapseTrapDropsPlacedBlocksUnderAnEnteringEnemy() {
        BedwarsGame game = startGame("Alice", "Bob");
        ServerPlayer a = player("Alice"), b = player("Bob");
        ServerLevel level = server.overworld();
        BlockPos edge = game.getBedPos(team(a)).offset(4, -1, 4); // island floor, east edge
        give(a, Items.DIAMOND, 1);
        open(a, "Upgrades");
        click(a, 33);
        hold(a, Items.WHITE_WOOL, 4);
        // Alice places white wool against the east face of the island's edge block, so the wool
        // sits just outside the island.
        useOn(a, edge, Direction.EAST);
        assertTrue(level.getBlockState(edge.east()).is(Blocks.WHITE_WOOL));
        // Bob, an enemy, stands on the edge block; one tick later the placed wool is gone while
        // the island's own block stays.
        moveTo(b, edge.getX() + 0.5, edge.getY() + 1, edge.getZ() + 0.5);
        tick(1);
        assertTrue(level.getBlockState(edge.east()).isAir());
        assertFalse(level.getBlockState(edge).isAir());
    }

    @Test
    void trapCostDoublesUpToThreeTraps() {
        startGame("Alice");
        ServerPlayer a = player("Alice");
        open(a, "Upgrades");
        click(a, 28);
        assertEquals("§cNot enough Diamonds! (Requires 1)", lastChat(a));
        give(a, Items.DIAMOND, 10);
        int left = 10;
        for (int i = 0; i < 3; i++) {
            // The price doubles per trap, 1, 2 and then 4 diamonds, so 10 diamonds drop to 9, 7
            // and then 3.
            int cost = 1 << i;
            // Before each purchase at slots 29 to 31, the lore of slot 28 shows the price of the
            // next trap.
            assertEquals("Cost: " + cost + " Diamonds",
                    a.containerMenu.getSlot(28).getItem().get(DataComponents.LORE).lines().get(0).getString());
            click(a, 29 + i);
            assertEquals(left -= cost, count(a, Items.DIAMOND));
        }
        click(a, 28);
        // A fourth trap is refused at the limit and costs nothing.
        assertEquals("§cYou have reached the maximum limit of 3 traps!", lastChat(a));
        assertEquals(3, count(a, Items.DIAMOND));
    }
}
