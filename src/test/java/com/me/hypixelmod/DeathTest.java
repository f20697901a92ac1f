/*
 * Covers death and respawn. A player with a bed dies to spectator, respawns about 4 to 5 seconds
 * later 3 blocks south of her bed, and gets back only her permanent gear plus the starting kit. A
 * player without a bed is eliminated by the void at y 10 and stays spectating.
 */
package com.me.hypixelmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

class DeathTest extends ActionTestBase {
    /** A last hit: whatever the killer holds deals the weapon's damage (MixinCombatDamage). */
    static void kill(ServerPlayer victim, ServerPlayer killer) {
        // Health 1 followed by 100 damage makes any weapon's damage fatal.
        victim.setHealth(1);
        victim.hurtServer(victim.level(), victim.level().damageSources().playerAttack(killer), 100);
    }

    @Test
    void withABedThePlayerRespawnsAtTheBaseWithPermanentItems() {
        BedwarsGame game = startGame("Alice", "Bob");
        ServerPlayer alice = player("Alice");
        give(alice, Items.IRON_INGOT, 25);
        give(alice, Items.GOLD_INGOT, 12);
        open(alice, "Item Shop");
        // The assertions below show these four clicks yield shears and iron boots.
        for (int slot : new int[] {3, 21, 2, 20}) click(alice, slot);
        assertEquals(1, count(alice, Items.SHEARS));
        assertTrue(alice.getItemBySlot(EquipmentSlot.FEET).is(Items.IRON_BOOTS));

        // An iron pickaxe is not permanent, so it must not come back.
        give(alice, Items.IRON_PICKAXE, 1);
        kill(alice, player("Bob"));
        assertEquals(GameType.SPECTATOR, alice.gameMode.getGameModeForPlayer());
        assertTrue(titles(alice).contains("§c§lYOU DIED!"));
        assertTrue(chat(player("Bob")).contains("§cAlice was slain by Bob"));
        // Still spectating after 75 ticks and back in survival by 95, so the respawn lands in
        // between.
        tick(75);
        assertTrue(alice.isSpectator());
        tick(20);
        assertEquals(GameType.SURVIVAL, alice.gameMode.getGameModeForPlayer());
        assertEquals(game.getBedPos(team(alice)).offset(0, 0, 3), alice.blockPosition());
        assertTrue(chat(alice).contains("§aYou have respawned!"));
        // Exactly one pair of shears: restoring does not duplicate them.
        assertEquals(1, count(alice, Items.SHEARS));
        // The wooden sword and pickaxe come from the kit, while the iron pickaxe and ingots are
        // lost.
        assertEquals(1, count(alice, Items.WOODEN_SWORD));
        assertEquals(0, count(alice, Items.IRON_PICKAXE));
        assertEquals(1, count(alice, Items.WOODEN_PICKAXE));
        assertEquals(0, count(alice, Items.IRON_INGOT));
        assertTrue(alice.getItemBySlot(EquipmentSlot.FEET).is(Items.IRON_BOOTS));
        // The leggings return along with the boots; the helmet is leather.
        assertTrue(alice.getItemBySlot(EquipmentSlot.LEGS).is(Items.IRON_LEGGINGS));
        assertTrue(alice.getItemBySlot(EquipmentSlot.HEAD).is(Items.LEATHER_HELMET));
    }

    @Test
    void withoutABedAFallIntoTheVoidEliminatesThePlayer() {
        BedwarsGame game = startGame("Alice", "Bob");
        ServerPlayer alice = player("Alice");
        // Bob breaks Alice's bed, so her next death is final.
        player("Bob").gameMode.destroyBlock(game.getBedPos(team(alice)));
        // At y 11 Alice is still alive, and at y 10 the void takes her, so the limit lies between.
        alice.setPos(alice.getX(), 11, alice.getZ());
        tick(1);
        assertEquals(GameType.SURVIVAL, alice.gameMode.getGameModeForPlayer());
        alice.setPos(alice.getX(), 10, alice.getZ());
        tick(1);
        assertTrue(alice.isSpectator());
        assertTrue(chat(player("Bob")).contains("§cAlice was eliminated!"));
        assertTrue(chat(alice).contains("§cYou have been eliminated!"));
        // 120 more ticks bring no respawn.
        tick(120);
        assertTrue(alice.isSpectator());
    }
}
