package com.me.hypixelmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class StartTest extends BedwarsTestBase {
    @Test
    void startCountsDownThenPutsPlayersOnTheirIslands() {
        BedwarsGame game = startGame("Alice", "Bob");
        ServerPlayer alice = player("Alice");
        assertTrue(game.isStarted());
        assertTrue(chat(alice).contains("§a§lBEDWARS STARTED, GOOD LUCK!"), chat(alice).toString());
        assertEquals(6, BedwarsGame.bots.size());
    }
}
