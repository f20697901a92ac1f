/*
 * Checks three game rules on a running game: how the player count picks Solo or Doubles and fills
 * the eight teams, that a Regeneration effect survives the game's ticking, and where each team's
 * spawn, shop villagers and generator sit relative to its bed. The layout test turns each team's
 * outward direction into block offsets, so one loop covers all eight islands.
 */
package com.me.hypixelmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class RulesTest extends BedwarsTestBase {
    /**
     * Sorts the team sizes so the assertions hold whichever teams the players land on.
     */
    List<Integer> teamSizes() {
        List<Integer> sizes = new ArrayList<>();
        for (TeamColor team : TeamColor.values()) sizes.add(BedwarsGame.getPlayersOnTeam(team).size());
        Collections.sort(sizes);
        return sizes;
    }

    @Test
    void upToEightPlayersPlaySoloAndMoreAreSpreadOverTheEightTeams() {
        startGame("P1", "P2", "P3", "P4", "P5", "P6", "P7", "P8");
        assertTrue(chat(player("P1")).contains("§6Game Mode: §e§lSolo §7(8 players, 8 teams)"));
        assertEquals(List.of(1, 1, 1, 1, 1, 1, 1, 1), teamSizes());
        assertTrue(BedwarsGame.bots.isEmpty());
        // The eight earlier players still count, so nine players over eight teams leaves one team
        // with two, which shows up in the sorted sizes as seven 1s and a 2.
        startGame("P9");
        assertTrue(chat(player("P9")).contains("§6Game Mode: §e§lDoubles §7(9 players, 8 teams)"));
        assertEquals(List.of(1, 1, 1, 1, 1, 1, 1, 2), teamSizes());
        // Red is the team that receives the second player, and both members must spawn on the same
        // block.
        List<ServerPlayer> pair = BedwarsGame.getPlayersOnTeam(TeamColor.RED);
        assertTrue(chat(pair.get(0)).contains("§eYou are on §cRed Team! §7(Doubles)"));
        assertEquals(pair.get(0).blockPosition(), pair.get(1).blockPosition());
        assertTrue(BedwarsGame.bots.isEmpty());
    }

    @Test
    void regenerationFromAGoldenAppleLastsDuringTheGame() {
        startGame("Alice");
        ServerPlayer a = player("Alice");
        a.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1, false, true)); // what a golden apple gives
        // One tick later the effect must still be there, so the game's per-tick handling must not
        // strip it.
        tick(1);
        assertTrue(a.hasEffect(MobEffects.REGENERATION));
    }

    // the direction from a team's bed away from the map's centre (x, z)
    static int[] outward(TeamColor team) {
        return switch (team) {
            case RED, BLUE -> new int[] {0, 1};
            case YELLOW, Green -> new int[] {-1, 0};
            case AQUA, WHITE -> new int[] {0, -1};
            case PINK, GRAY -> new int[] {1, 0};
        };
    }

    @Test
    void spawnsVillagersAndGeneratorsAreTurnedToEachTeamsIsland() {
        join("Alice");
        join("Bob");
        command("bedwars start");
        tick(201);
        BedwarsGame game = HypixelMod.currentGame;
        List<Mob> villagers = server.overworld().getEntitiesOfClass(Mob.class, new AABB(-99, 0, -99, 99, 99, 99));
        for (TeamColor team : TeamColor.values()) {
            int[] d = outward(team);
            // Spawn is three blocks outward from the bed; for Red, d = (0, 1) gives bed + (0, 0,
            // 3).
            BlockPos spawn = game.getBedPos(team).offset(3 * d[0], 0, 3 * d[1]);
            assertEquals(spawn, BedwarsGame.getPlayersOnTeam(team).get(0).blockPosition(), team.name());
            // Shop and upgrades stand three blocks either side of the spawn, across the outward
            // direction: for Red, shop = spawn + (-3, 0, 0) and upgrades = spawn + (3, 0, 0).
            BlockPos shop = spawn.offset(-3 * d[1], 0, 3 * d[0]), upgrades = spawn.offset(3 * d[1], 0, -3 * d[0]);
            assertTrue(villagers.stream().anyMatch(v -> v.blockPosition().equals(shop) && v.getCustomName().getString().equals("Item Shop")), team.name());
            assertTrue(villagers.stream().anyMatch(v -> v.blockPosition().equals(upgrades) && v.getCustomName().getString().equals("Upgrades")), team.name());
        }
        // After 60 more ticks each generator spot must hold exactly one dropped item.
        tick(60);
        for (TeamColor team : TeamColor.values()) {
            int[] d = outward(team);
            // The generator spot is five blocks outward and two up, for Red bed + (0, 2, 5).
            BlockPos gen = game.getBedPos(team).offset(5 * d[0], 2, 5 * d[1]);
            assertEquals(1, server.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(gen)).size(), team.name());
        }
    }
}
