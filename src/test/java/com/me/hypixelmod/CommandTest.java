/*
 * Exercises the operator commands. It checks that pause freezes generators and puts players in
 * creative, that unpause resumes them without reviving an eliminated player, and that clear
 * removes all bots. It also checks that a non-operator cannot start a game and that a trigger with
 * no game running has no effect.
 */
package com.me.hypixelmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class CommandTest extends BedwarsTestBase {
    int drops(BlockPos gen) {
        // Counts item entities, not item counts, within 1 block sideways and 2 vertically of the
        // generator.
        return server.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(gen).inflate(1, 2, 1)).size();
    }

    @Test
    void pauseFreezesTheGameUnpauseResumesItAndClearRemovesTheBots() {
        BedwarsGame game = startGame("Alice", "Bob");
        ServerPlayer alice = player("Alice"), bob = player("Bob");
        // Five blocks south and one up from Alice's bed, the same offset GeneratorTest uses for a
        // team generator.
        BlockPos gen = game.getBedPos(BedwarsGame.playerTeams.get(alice)).offset(0, 1, 5);
        alice.gameMode.destroyBlock(game.getBedPos(BedwarsGame.playerTeams.get(bob)));
        // Bob's bed is already gone, so this kill eliminates him.
        DeathTest.kill(bob, alice); // eliminated
        command("bedwars pause");
        assertTrue(chat(alice).contains("§e§lGame Paused"));
        assertEquals(GameType.CREATIVE, alice.gameMode.getGameModeForPlayer());
        tick(100);
        // 100 paused ticks produce no drops.
        assertEquals(0, drops(gen));
        command("bedwars unpause");
        assertTrue(chat(alice).contains("§a§lGame Unpaused"));
        assertEquals(GameType.SURVIVAL, alice.gameMode.getGameModeForPlayer());
        // Unpausing restores survival for Alice but leaves the eliminated Bob spectating.
        assertTrue(bob.isSpectator());
        tick(60);
        // 60 running ticks leave exactly one item entity at the generator.
        assertEquals(1, drops(gen));
        command("bedwars clear");
        assertTrue(BedwarsGame.bots.isEmpty());
        assertTrue(server.overworld().getEntitiesOfClass(BedwarsBot.class, new AABB(-99, 0, -99, 99, 199, 99)).isEmpty());
    }

    @Test
    void aPlayerWhoIsNoOperatorCannotRunThem() {
        ServerPlayer alice = join("Alice");
        // The source is Alice, who is no operator, so the command is refused and no game exists.
        server.getCommands().performPrefixedCommand(alice.createCommandSourceStack(), "bedwars start");
        assertNull(HypixelMod.currentGame);
    }

    @Test
    void aTriggerBeforeAnyGameDoesNothing() throws Exception {
        ServerPlayer alice = join("Alice");
        // Runs through the dispatcher directly, so any exception reaches the test; it must neither
        // create a game nor send chat.
        server.getCommands().getDispatcher().execute("bedwars trigger diamond2", server.createCommandSourceStack());
        assertNull(HypixelMod.currentGame);
        assertTrue(chat(alice).isEmpty());
    }
}
