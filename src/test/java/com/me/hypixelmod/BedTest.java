/*
 * Checks in one game who may break what. A player cannot break her own bed or map blocks, but can
 * break an enemy bed through either half and any block she placed herself. It also checks that the
 * beds trigger clears every team's bed with chat and title messages.
 */
package com.me.hypixelmod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class BedTest extends BedwarsTestBase {
    @Test
    void enemyBedBreaksButOwnBedAndMapBlocksDoNot() {
        BedwarsGame game = startGame("Alice", "Bob");
        ServerLevel level = server.overworld();
        ServerPlayer alice = player("Alice"), bob = player("Bob");
        TeamColor bobs = BedwarsGame.playerTeams.get(bob);
        BlockPos own = game.getBedPos(BedwarsGame.playerTeams.get(alice)), enemy = game.getBedPos(bobs);

        // false means the break was refused; the bed block stays and chat explains why.
        assertFalse(alice.gameMode.destroyBlock(own));
        assertTrue(level.getBlockState(own).is(BlockTags.BEDS));
        assertTrue(chat(alice).contains("§cYou cannot break your own bed!"));

        // Breaking the half south of the recorded position removes both halves and clears the
        // team's bed position.
        assertTrue(alice.gameMode.destroyBlock(enemy.south())); // the foot half
        assertTrue(level.getBlockState(enemy).isAir() && level.getBlockState(enemy.south()).isAir());
        assertNull(game.getBedPos(bobs));
        // The owner is told by chat and by a title.
        assertTrue(chat(bob).contains("§cThe " + bobs.name() + " Bed was destroyed by Alice!"));
        assertTrue(titles(bob).contains("§c§lBed Destroyed"));

        // Two blocks east of and one below Alice's bed, taken to be part of the map.
        BlockPos floor = own.offset(2, -1, 0);
        assertFalse(alice.gameMode.destroyBlock(floor));
        assertFalse(level.getBlockState(floor).isAir());
        assertTrue(chat(alice).contains("§cYou cannot break this block!"));
        ItemStack stone = new ItemStack(Items.END_STONE, 4);
        alice.getInventory().setItem(0, stone);
        // Places one end stone on top of the floor block.
        alice.gameMode.useItemOn(alice, level, stone, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.ZERO, Direction.UP, floor, false));
        assertFalse(level.getBlockState(floor.above()).isAir());
        // The block Alice placed can be broken even though the floor under it cannot.
        assertTrue(alice.gameMode.destroyBlock(floor.above()));
        assertTrue(level.getBlockState(floor.above()).isAir());

        // The trigger removes every recorded bed and the bed blocks, and sends both chat lines and
        // the title.
        command("bedwars trigger beds");
        for (TeamColor team : TeamColor.values()) assertNull(game.getBedPos(team));
        assertFalse(level.getBlockState(own).is(BlockTags.BEDS));
        assertTrue(chat(alice).containsAll(List.of("§c§lALL BEDS HAVE BEEN DESTROYED!", "§c§lAll beds have been destroyed!")));
        assertTrue(titles(alice).contains("§c§lBed Destroyed"));
    }
}
