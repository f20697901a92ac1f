/*
 * Checks when a Bedwars game ends: only once a single team has members left, where players and
 * bots waiting to respawn still count. It checks the victory title for the winner, the game-over
 * title for the loser, and that the game stops.
 */
package com.me.hypixelmod;

import static com.me.hypixelmod.DeathTest.kill;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class WinTest extends BedwarsTestBase {
    @Test
    void theLastTeamStandingWinsAndTheGameStops() {
        BedwarsGame game = startGame("Alice", "Bob");
        ServerPlayer alice = player("Alice"), bob = player("Bob");
        command("bedwars trigger beds");
        // Copies the bot list because each of these kills removes the bot from it.
        for (ServerPlayer bot : new ArrayList<>(BedwarsGame.bots)) kill(bot, alice);
        assertTrue(BedwarsGame.bots.isEmpty());
        assertTrue(game.isStarted());
        kill(bob, alice);
        assertTrue(titles(alice).containsAll(List.of("§6§lVictory", "§eYour team won the Bedwars match!")), titles(alice).toString());
        assertTrue(titles(bob).containsAll(List.of("§c§lGAME OVER!", "§7Team " + BedwarsGame.playerTeams.get(alice).name() + " won!")));
        assertFalse(game.isStarted());
        // After the game stops, dropping to y 5 must not turn Alice into a spectator.
        alice.setPos(alice.getX(), 5, alice.getZ());
        tick(40);
        assertFalse(alice.isSpectator());
    }

    @Test
    void aPlayerWaitingToRespawnKeepsTheTeamInUntilEliminated() {
        BedwarsGame game = startGame("Alice", "Bob");
        ServerPlayer alice = player("Alice"), bob = player("Bob");
        // Alice dies before the beds are triggered, so she is still due to respawn and her team
        // stays in.
        kill(alice, bob);
        command("bedwars trigger beds");
        for (ServerPlayer bot : new ArrayList<>(BedwarsGame.bots)) kill(bot, bob);
        assertTrue(game.isStarted());
        tick(100);
        assertFalse(alice.isSpectator());
        kill(alice, bob);
        assertTrue(titles(bob).contains("§6§lVictory"));
    }

    @Test
    void aRespawningBotKeepsItsTeamInAndCanWin() {
        startGame("Alice");
        ServerPlayer alice = player("Alice");
        BedwarsBot last = BedwarsGame.bots.get(0);
        kill(last, alice);
        command("bedwars trigger beds");
        // The bot killed before the beds were triggered keeps its team alive, so killing Alice
        // makes that bot's team the winner.
        for (ServerPlayer bot : new ArrayList<>(BedwarsGame.bots)) if (bot != last) kill(bot, alice);
        kill(alice, last);
        assertTrue(titles(alice).containsAll(List.of("§c§lGAME OVER!", "§7Team " + last.team.name() + " won!")), titles(alice).toString());
    }
}
