/*
 * Runs bots through server ticks on a real game. It checks that they move, hit a nearby player and
 * in time break a bed, that they settle on the floor after a spawn, a hit or a fall, and that a
 * bot killed without a bed is removed while one with a bed only spectates.
 */
package com.me.hypixelmod;

import static com.me.hypixelmod.DeathTest.kill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class BotTest extends ActionTestBase {
    @Test
    void botsMoveFightAndBreakBeds() {
        BedwarsGame game = startGame("Alice");
        ServerPlayer a = player("Alice");
        // Snapshotted before any bed breaks, because getBedPos returns null afterwards.
        BlockPos[] beds = Arrays.stream(TeamColor.values()).map(game::getBedPos).toArray(BlockPos[]::new);
        BedwarsBot bot = BedwarsGame.bots.getFirst();
        double x = bot.getX(), z = bot.getZ();
        tick(20);
        // Uses the bot's current Y, so only horizontal travel of more than 2 blocks counts.
        assertTrue(bot.distanceToSqr(x, bot.getY(), z) > 4, "bot stayed at " + bot.position());
        // One block away puts Alice within the bot's reach.
        moveTo(a, bot.getX() + 1, bot.getY(), bot.getZ());
        tick(20);
        assertTrue(a.getHealth() < 20);
        int t = 0;
        // Polls one tick at a time for up to 3000 ticks until some bed is reported destroyed.
        while (t < 3000 && chat(a).stream().noneMatch(l -> l.contains(" Bed was destroyed by "))) {
            tick(1);
            t++;
        }
        String line = chat(a).stream().filter(l -> l.contains(" Bed was destroyed by ")).findFirst().orElseThrow();
        // The breaker's name is all digits, which marks a bot.
        assertTrue(line.matches("§cThe \\w+ Bed was destroyed by \\d+!"), line); // by a bot
        // Index 6 skips the six characters of the message's colour code and "The " to read the
        // team name.
        TeamColor victim = TeamColor.valueOf(line.substring(6, line.indexOf(" Bed")));
        assertTrue(server.overworld().getBlockState(beds[victim.ordinal()]).isAir());
    }

    @Test
    void aBotStandsOnTheFloorWhenSpawnedAboveItKnockedUpOrFalling() {
        ServerPlayer a = join("Alice");
        ServerLevel level = server.overworld();
        // A 17 by 17 wool floor at y 64, so the bot's feet belong at 65.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) level.setBlock(new BlockPos(x, 64, z), Blocks.BLUE_WOOL.defaultBlockState(), 3);
        }
        BedwarsBot bot = BedwarsBot.spawn(server, level, TeamColor.BLUE, 9, new BlockPos(0, 65, 0), new BlockPos(0, 3, 0));
        assertEquals(65, bot.getY());
        // A hit knocks the bot up; after 5 ticks it must be back at 65.
        bot.hurtServer(level, level.damageSources().playerAttack(a), 1);
        tick(5);
        assertEquals(65, bot.getY());
        // Lifted to 75, it must land on the floor within 40 ticks.
        bot.snapTo(bot.getX(), 75, bot.getZ(), 0, 0);
        tick(40);
        assertEquals(65, bot.getY());
    }

    @Test
    void botWithoutBedIsEliminated() {
        BedwarsGame game = startGame("Alice");
        ServerPlayer a = player("Alice");
        ServerLevel level = server.overworld();
        BedwarsBot bedless = BedwarsGame.bots.get(0), bedded = BedwarsGame.bots.get(1);
        BlockPos bed = game.getBedPos(bedless.team);
        // Alice breaks bot 0's bed, so only bot 1 still has one.
        a.gameMode.destroyBlock(bed);
        assertTrue(level.getBlockState(bed).isAir());
        kill(bedded, a);
        // With a bed the bot stays listed and spectates until it respawns.
        assertTrue(BedwarsGame.bots.contains(bedded) && bedded.isSpectator());
        kill(bedless, a);
        // Without a bed the bot leaves the list and the world, and chat announces its number.
        assertFalse(BedwarsGame.bots.contains(bedless));
        assertTrue(bedless.isRemoved());
        assertEquals("§cBot " + bedless.botNumber + " was eliminated!", lastChat(a));
    }
}
