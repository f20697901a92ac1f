/*
 * Follows a two-player start from the command to the first moment of play. First comes a waiting
 * period and then a countdown in chat. After that, every player is placed in survival on their own
 * island with starter gear and their own sidebar, bots fill the empty teams, and shops stand on
 * all eight islands.
 */
package com.me.hypixelmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerScoreEntry;

import org.junit.jupiter.api.Test;

class StartTest extends BedwarsTestBase {
    @Test
    void startCountsDownThenPutsPlayersOnTheirIslands() {
        ServerPlayer alice = join("Alice");
        join("Bob");
        command("bedwars start");
        tick(100);
        // After 100 ticks the game has not started: Alice is still held at y 154 in adventure
        // mode.
        assertEquals(154, alice.getY());
        assertEquals(GameType.ADVENTURE, alice.gameMode.getGameModeForPlayer());
        assertFalse(chat(alice).contains("§a§lBEDWARS STARTED, GOOD LUCK!"));
        // Another 125 ticks, 225 in all, take the game past the countdown.
        tick(125);
        BedwarsGame game = HypixelMod.currentGame;
        assertTrue(chat(alice).containsAll(List.of("§cGame starting in 10 seconds...", "§cGame starting in 1 seconds...", "§a§lBEDWARS STARTED, GOOD LUCK!")));
        for (TeamColor team : TeamColor.values()) {
            assertTrue(server.overworld().getBlockState(game.getBedPos(team)).is(BlockTags.BEDS), team.name());
        }
        for (ServerPlayer p : List.of(alice, player("Bob"))) {
            TeamColor team = BedwarsGame.playerTeams.get(p);
            assertTrue(chat(p).contains("§eYou are on " + team.getColoredName() + " Team! §7(Solo)"), chat(p).toString());
            // Each player stands three blocks south of their bed, at bed + (0, 0, 3).
            assertEquals(game.getBedPos(team).offset(0, 0, 3), p.blockPosition());
            assertEquals(GameType.SURVIVAL, p.gameMode.getGameModeForPlayer());
            assertTrue(p.getInventory().getItem(0).is(Items.WOODEN_SWORD));
            assertTrue(p.getItemBySlot(EquipmentSlot.CHEST).is(Items.LEATHER_CHESTPLATE));
            // The reduce keeps the last display-objective packet sent, that is, the sidebar the
            // player is shown now.
            ClientboundSetDisplayObjectivePacket sidebarShown = p.connection.getSentPackets().stream()
                    .filter(ClientboundSetDisplayObjectivePacket.class::isInstance).map(ClientboundSetDisplayObjectivePacket.class::cast)
                    .reduce((first, last) -> last).orElseThrow();
            assertEquals("bw_" + p.getUUID().toString().substring(0, 6), sidebarShown.objective().getName()); // each player sees their own
        }
        // Eight teams minus two players leaves six teams for bots.
        assertEquals(6, BedwarsGame.bots.size());
        List<Mob> villagers = server.overworld().getEntitiesOfClass(Mob.class, new AABB(-99, 0, -99, 99, 99, 99));
        assertEquals(8, villagers.stream().filter(v -> v.getCustomName().getString().equals("Item Shop")).count());
        assertEquals(8, villagers.stream().filter(v -> v.getCustomName().getString().equals("Upgrades")).count());
        String id = alice.getUUID().toString().substring(0, 6);
        // The owners of the entries in Alice's objective are the sidebar's text lines.
        List<String> sidebar = server.getScoreboard().listPlayerScores(server.getScoreboard().getObjective("bw_" + id))
                .stream().map(PlayerScoreEntry::owner).toList();
        assertTrue(sidebar.containsAll(List.of("Mode: Solo", "Red: §a✓", "Green: §a✓")), sidebar.toString());
    }
}
