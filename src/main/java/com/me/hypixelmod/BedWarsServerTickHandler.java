/*
 * At the end of every server tick, checks each online player against each team base in
 * BedwarsGame.teamBasePositions, and for each base of another team that lies within 10 blocks of
 * the player, asks BedwarsGame.BedWarsTrapManager to trigger that team's next trap.
 */
package com.me.hypixelmod;

import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class BedWarsServerTickHandler {
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                ServerLevel level = player.level();

                // For each base, check for trap triggering
                for (Map.Entry<TeamColor, BlockPos> entry : BedwarsGame.teamBasePositions.entrySet()) {
                    TeamColor teamColor = entry.getKey();
                    BlockPos basePos = entry.getValue();

                    // A player never sets off their own team's base.
                    if (BedwarsGame.playerTeams.get(player) == teamColor) continue;
                    // The distance is taken from the centre of the player's block position to the
                    // centre of the base block, so the 10-block radius is a sphere that also
                    // counts height difference.
                    if (player.blockPosition().closerToCenterThan(basePos.getCenter(), 10.0)) {
                        BedwarsGame.BedWarsTrapManager.triggerNextTeamTrap(level, basePos, teamColor);
                    }
                }
            }
        });
    }
}
