/*
 * Checks how the game handles special items when they are used: fire charges, bridge eggs, golem
 * spawn eggs, bedbug snowballs, TNT and pop-up-tower chests, plus two limits on where items and
 * blocks may be used. Each test starts a game, puts the item in a player's hand, uses it in the
 * air or on a block, and then inspects the entities or blocks it made. A shared helper checks that
 * a summoned mob ignores hits from its owner's team but takes enemy hits.
 */
package com.me.hypixelmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEgg;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class SpecialItemTest extends ActionTestBase {
    @Test
    void fireChargeLaunchesAFireball() {
        startGame("Alice");
        ServerPlayer a = player("Alice");
        hold(a, Items.FIRE_CHARGE, 2);
        // The use must succeed, spawn a fireball owned by Alice and spend one of the two charges.
        assertEquals(InteractionResult.SUCCESS, use(a));
        LargeFireball ball = entities(LargeFireball.class).getFirst();
        assertSame(a, ball.getOwner());
        assertEquals(1, count(a, Items.FIRE_CHARGE));
        double z = ball.getZ();
        tick(1);
        assertTrue(ball.getZ() > z); // flies where Alice looks (south)
    }

    @Test
    void bridgeEggLaysTeamWoolUnderItsPath() {
        startGame("Alice");
        ServerPlayer a = player("Alice");
        hold(a, Items.EGG, 1);
        assertEquals(InteractionResult.SUCCESS, use(a));
        ThrownEgg egg = entities(ThrownEgg.class).getFirst();
        tick(3); // past the island's edge
        // Alice is Red, so the wool laid under the egg's path is red.
        assertTrue(server.overworld().getBlockState(egg.blockPosition().below()).is(Blocks.RED_WOOL));
        assertEquals(0, count(a, Items.EGG));
    }

    @Test
    void teamsGolemTargetsEnemiesAndTakesOnlyTheirHits() {
        BedwarsGame game = startGame("Alice", "Bob");
        ServerPlayer a = player("Alice"), b = player("Bob");
        // The golem egg is used on a floor block two east and two south of Alice's bed, and the
        // golem must stand on the block above it.
        BlockPos floor = game.getBedPos(team(a)).offset(2, -1, 2);
        hold(a, Items.IRON_GOLEM_SPAWN_EGG, 1);
        assertEquals(InteractionResult.SUCCESS, useOn(a, floor, Direction.UP));
        IronGolem golem = entities(IronGolem.class).getFirst();
        assertEquals(floor.above(), golem.blockPosition());
        // Bob is put four blocks east of the golem; one tick is enough for it to pick him as its
        // target.
        moveTo(b, floor.getX() + 4.5, floor.getY() + 1, floor.getZ() + 0.5);
        tick(1);
        assertSame(b, golem.getTarget());
        assertHitsLandOnlyFromEnemies(golem, a, b);
    }

    @Test
    void bedbugTargetsEnemiesTakesOnlyTheirHitsAndIsGoneAfter15s() {
        startGame("Alice", "Bob");
        ServerPlayer a = player("Alice"), b = player("Bob");
        hold(a, Items.SNOWBALL, 1);
        assertEquals(InteractionResult.SUCCESS, use(a));
        Silverfish bug = entities(Silverfish.class).getFirst();
        moveTo(b, a.getX() + 4, a.getY(), a.getZ());
        tick(1);
        assertSame(b, bug.getTarget());
        assertHitsLandOnlyFromEnemies(bug, a, b);
        // Counting the earlier tick, 299 ticks have passed since the throw and the bug is still
        // alive; the 300th tick, 15 s at 20 ticks per second, removes it.
        tick(298);
        assertTrue(bug.isAlive());
        tick(1);
        assertTrue(bug.isRemoved());
    }

    /**
     * Compares health before and after each hit: a teammate's hit must be rejected with no health
     * lost, while an enemy's must land.
     */
    private void assertHitsLandOnlyFromEnemies(Mob mob, ServerPlayer teammate, ServerPlayer enemy) {
        ServerLevel level = server.overworld();
        float health = mob.getHealth();
        assertFalse(mob.hurtServer(level, level.damageSources().playerAttack(teammate), 1));
        assertEquals(health, mob.getHealth());
        assertTrue(mob.hurtServer(level, level.damageSources().playerAttack(enemy), 1));
        assertEquals(health - 5, mob.getHealth()); // the enemy's wooden sword
    }

    @Test
    void litTntGoesOffAfter50Ticks() {
        BedwarsGame game = startGame("Alice");
        ServerPlayer a = player("Alice");
        ServerLevel level = server.overworld();
        // The TNT goes to bed + (-4, 0, 6) and Alice's spawn is bed + (0, 0, 3), so the blast is 5
        // blocks from her (a 3-4-5 triangle).
        BlockPos floor = game.getBedPos(team(a)).offset(-4, -1, 6);
        hold(a, Items.TNT, 1);
        useOn(a, floor, Direction.UP);
        BlockPos tnt = floor.above();
        assertTrue(level.getBlockState(tnt).is(Blocks.TNT));
        tick(60);
        assertTrue(level.getBlockState(tnt).is(Blocks.TNT)); // not lit yet
        // Using the placed TNT lights it; the block must stay TNT until the 50th tick after that,
        // then turn to air.
        assertEquals(InteractionResult.SUCCESS, useOn(a, tnt, Direction.UP));
        tick(49);
        assertTrue(level.getBlockState(tnt).is(Blocks.TNT));
        tick(1);
        assertTrue(level.getBlockState(tnt).isAir());
        assertTrue(a.getHealth() < 20 && !a.isSpectator()); // hurt by the blast 5 blocks away
    }

    @Test
    void trappedChestRaisesAPopUpTowerInThePlayersWool() throws InterruptedException {
        BedwarsGame game = startGame("Alice");
        ServerPlayer a = player("Alice");
        BlockPos floor = game.getBedPos(team(a)).offset(0, -1, 6);
        hold(a, Items.TRAPPED_CHEST, 1);
        useOn(a, floor, Direction.UP);
        int wool = 0;
        // Polls for up to 200 ticks, sleeping 5 ms between them so wall-clock time passes, and
        // stops at the first tick where any red wool appears, so more than 20 blocks must already
        // be there by then.
        for (int i = 0; i < 200 && wool == 0; i++) {
            tick(1);
            Thread.sleep(5);
            wool = countBlocks(floor, Blocks.RED_WOOL);
        }
        assertTrue(wool > 20, "wool " + wool);
    }

    /**
     * Counts matching blocks in a 13 by 13 by 13 box reaching 6 blocks either side of center and
     * 12 above it, 2197 positions in all.
     */
    private int countBlocks(BlockPos center, net.minecraft.world.level.block.Block block) {
        int n = 0;
        for (int x = -6; x <= 6; x++) {
            for (int y = 0; y <= 12; y++) {
                for (int z = -6; z <= 6; z++) if (server.overworld().getBlockState(center.offset(x, y, z)).is(block)) n++;
            }
        }
        return n;
    }

    @Test
    void specialItemsAreRefusedBelowY20() {
        startGame("Alice");
        ServerPlayer a = player("Alice");
        moveTo(a, 0.5, 15, 0.5);
        int lines = chat(a).size();
        for (Item item : new Item[] {Items.FIRE_CHARGE, Items.EGG, Items.SNOWBALL, Items.IRON_GOLEM_SPAWN_EGG}) {
            hold(a, item, 1);
            // The golem egg needs a block to be used on, so it targets the block under Alice at y
            // 14, still below the limit.
            InteractionResult r = item == Items.IRON_GOLEM_SPAWN_EGG ? useOn(a, new BlockPos(0, 14, 0), Direction.UP) : use(a);
            assertEquals(InteractionResult.FAIL, r);
            assertEquals(1, count(a, item));
            // Each refusal must add exactly one chat line, leave the item unspent and give the
            // message checked below.
            assertEquals(++lines, chat(a).size());
            assertEquals("§cYou cannot use items below Y=20!", lastChat(a));
        }
        assertTrue(entities(Projectile.class).isEmpty());
        assertTrue(entities(IronGolem.class).isEmpty() && entities(Silverfish.class).isEmpty());
    }

    @Test
    void noPlacingAgainstGeneratorBlocks() {
        startGame("Alice");
        ServerPlayer a = player("Alice");
        hold(a, Items.WHITE_WOOL, 4);
        for (BlockPos gen : new BlockPos[] {new BlockPos(40, 64, 40), new BlockPos(2, 64, 0)}) {
            // Placing wool on top of either generator block is refused with a message, and nothing
            // appears above it.
            assertEquals(InteractionResult.FAIL, useOn(a, gen, Direction.UP));
            assertTrue(server.overworld().getBlockState(gen.above()).isAir());
            assertEquals("§cYou cannot place blocks here!", lastChat(a));
        }
        assertEquals(4, count(a, Items.WHITE_WOOL));
    }
}
