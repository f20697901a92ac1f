/*
 * Keeps one process-wide set of player-placed block positions, backed by a concurrent map; adding
 * a position twice keeps one entry, and removing an absent one does nothing.
 */
package com.me.hypixelmod;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

public class PlacedBlockTracker {

    private static final Set<BlockPos> PLAYER_PLACED_BLOCKS =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    public static void add(BlockPos pos) {
        PLAYER_PLACED_BLOCKS.add(pos);
    }

    public static void remove(BlockPos pos) {
        PLAYER_PLACED_BLOCKS.remove(pos);
    }

    public static boolean isPlayerPlaced(BlockPos pos) {
        return PLAYER_PLACED_BLOCKS.contains(pos);
    }
}
