/*
 * Checks the mod's mixins through ordinary server actions. It covers explosions taking only placed
 * wool, melee hits dealing the held weapon's damage, tools taking no wear, magic milk making traps
 * ignore the drinker, and item cooldowns, attack charge and sword blocking.
 */
package com.me.hypixelmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The mixins as the launcher (Knot) weaves them into the host's classes, seen through the host's own flows. */
class MixinTest extends ActionTestBase {
    @Test
    void explosionsTakePlacedWoolButSpareMapBlocksAndStainedGlass() {
        BedwarsGame game = startGame("Alice");
        ServerPlayer a = player("Alice");
        ServerLevel level = server.overworld();
        // Six blocks south and one below Alice's bed, a map block to build on.
        BlockPos floor = game.getBedPos(team(a)).offset(0, -1, 6);
        hold(a, Items.WHITE_WOOL, 1);
        useOn(a, floor, Direction.UP);
        hold(a, Items.RED_STAINED_GLASS, 1);
        // White wool goes on top of the floor, and red stained glass on top of the block east of
        // it.
        useOn(a, floor.east(), Direction.UP);
        BlockPos wool = floor.above();
        // A power-4 TNT-style blast centred on the wool.
        level.explode(null, wool.getX() + 0.5, wool.getY() + 0.5, wool.getZ() + 0.5, 4, Level.ExplosionInteraction.TNT);
        assertTrue(level.getBlockState(wool).isAir());
        // The wool goes, while the glass, the floor and the floor's west neighbour stay.
        assertFalse(level.getBlockState(floor.east().above()).isAir());
        assertFalse(level.getBlockState(floor).isAir());
        assertFalse(level.getBlockState(floor.west()).isAir());
    }

    @Test
    void aPlayersHitDealsTheWeaponsDamage() {
        ServerPlayer a = join("Alice"), b = join("Bob");
        ServerLevel level = server.overworld();
        hold(a, Items.STONE_SWORD, 1);
        b.hurtServer(level, level.damageSources().playerAttack(a), 1);
        // From 20 health, a stone sword hit asked for 1 damage lands 6.
        assertEquals(14, b.getHealth());
        b.hurtServer(level, level.damageSources().generic(), 1);
        // Non-melee generic damage keeps its amount: 14 becomes 13.
        assertEquals(13, b.getHealth());
        b.hurtServer(level, level.damageSources().explosion(new LargeFireball(level, a, Vec3.ZERO, 1), a), 2); // not a melee hit
        // Fireball explosion damage from the same player is not scaled: 13 becomes 11.
        assertEquals(11, b.getHealth());
    }

    @Test
    void miningLeavesThePickaxeUndamaged() {
        ServerPlayer a = join("Alice");
        BlockPos pos = new BlockPos(0, 64, 0);
        server.overworld().setBlock(pos, Blocks.WHITE_WOOL.defaultBlockState(), 3);
        ItemStack pickaxe = hold(a, Items.WOODEN_PICKAXE, 1);
        assertTrue(a.gameMode.destroyBlock(pos));
        assertTrue(server.overworld().getBlockState(pos).isAir());
        // Breaking wool leaves the pickaxe at 0 damage.
        assertEquals(0, pickaxe.getDamageValue());
    }

    @Test
    void magicMilkGivesHeroOfTheVillageSoATrapPassesTheDrinkerBy() {
        BedwarsGame game = startGame("Alice", "Bob");
        ServerPlayer a = player("Alice"), b = player("Bob");
        BlockPos bed = game.getBedPos(team(a));
        give(a, Items.DIAMOND, 1);
        // Alice's one-diamond purchase in Upgrades sets up the trap the test name refers to.
        open(a, "Upgrades");
        click(a, 30);
        give(b, Items.GOLD_INGOT, 4);
        hold(b, Items.AIR, 0); // the milk lands in Bob's hand
        open(b, "Item Shop");
        click(b, 6);
        click(b, 31); // MAGIC MILK, 4 gold
        // CONSUME starts drinking; 32 ticks finish it, leaving a bucket and Hero of the Village.
        assertEquals(InteractionResult.CONSUME, use(b));
        tick(32);
        assertTrue(b.getMainHandItem().is(Items.BUCKET));
        assertTrue(b.hasEffect(MobEffects.HERO_OF_THE_VILLAGE));
        // Bob stands 4.5 blocks south of Alice's bed; the trap must neither blind him nor announce
        // itself.
        moveTo(b, bed.getX() + 0.5, bed.getY(), bed.getZ() + 4.5);
        tick(1);
        assertFalse(b.hasEffect(MobEffects.BLINDNESS));
        assertTrue(titles(b).stream().noneMatch(t -> t.endsWith("§lTrap Assigned")), titles(b).toString());
    }

    @Test
    void noCooldownsAndSwordsBlock() {
        ServerPlayer a = join("Alice");
        ItemCooldowns cooldowns = new ItemCooldowns();
        ItemStack pearl = new ItemStack(Items.ENDER_PEARL);
        // A 20-tick cooldown on a fresh ItemCooldowns still reads 0 percent.
        cooldowns.addCooldown(pearl, 20);
        assertEquals(0f, cooldowns.getCooldownPercent(pearl, 0));
        // Attack charge is full even at 0 ticks since the last swing.
        assertEquals(1f, a.getAttackStrengthScale(0));
        assertFalse(a.isUsingItem());
        hold(a, Items.WOODEN_SWORD, 1);
        // Just holding a sword counts as using an item, meaning blocking.
        assertTrue(a.isUsingItem());
    }
}
