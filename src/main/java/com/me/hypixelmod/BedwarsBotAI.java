/*
 * Steers one bot each tick by priority. It fights a remembered target, or the nearest enemy within
 * 12 blocks, hitting on a 12-tick cooldown. Failing that, it walks to the nearest bed of another
 * team that the game still caches and calls game.onBedBroken once it is within reach. Otherwise it
 * heads for the closer of the nearest diamond and emerald generators. The target field persists
 * between ticks; onBedBroken sets it, and onRespawned, or the target ceasing to be an enemy,
 * clears it.
 */
package com.me.hypixelmod;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Steers a BedwarsBot: fights nearby enemies, else walks to the nearest enemy bed and breaks it,
 * else heads for a diamond/emerald generator; bridges with team wool over gaps.
 */
public class BedwarsBotAI {

    /**
     * Kept squared so they compare directly with distanceToSqr without a square root: 12 blocks to
     * notice an enemy, 3 blocks to hit or break.
     */
    private static final double FIGHT_RANGE_SQR = 12 * 12;
    private static final double REACH_SQR = 3 * 3;
    /**
     * Horizontal velocity in blocks per tick, set fresh by walkTo on every tick it moves.
     */
    private static final double SPEED = 0.2;
    private static final int ATTACK_TICKS = 12; // a sword's pace: 1.6 hits per second

    private final BedwarsBot bot;
    /**
     * Outranks the nearest-enemy search and is kept even beyond FIGHT_RANGE.
     */
    private ServerPlayer target;
    /**
     * Ticks left before the next hit; 0 means ready.
     */
    private int attackCooldown;

    public BedwarsBotAI(BedwarsBot bot) {
        this.bot = bot;
    }

    public void tick(BedwarsGame game, ServerLevel level) {
        // A dead bot waiting to respawn, or a spectating bot, does nothing, and its cooldown does
        // not run down.
        if (bot.isSpectator() || game.botRespawnQueueContains(bot)) return;
        // Decremented before the hit check: a hit on tick 0 sets 12, and the next hit becomes
        // possible on tick 12.
        if (attackCooldown > 0) attackCooldown--;

        // Drops a target that died, was removed, spectates or is not on an enemy team.
        if (!isEnemy(target)) target = null;
        ServerPlayer enemy = target != null ? target : nearestEnemy(game);
        if (enemy != null) {
            // The stop radius is 2.0 squared, so the bot stops within about 1.41 blocks but keeps
            // turning to face the enemy.
            walkTo(level, enemy.getX(), enemy.getZ(), 2.0);
            // Reach is a 3D distance, so an enemy directly below or above can be out of reach.
            if (attackCooldown == 0 && bot.distanceToSqr(enemy) <= REACH_SQR) {
                attackCooldown = ATTACK_TICKS;
                // base damage of a hand; the combat mixin turns it into the held sword's damage
                enemy.hurtServer(level, level.damageSources().playerAttack(bot), 1.0f);
            }
            // Returning here lets fighting preempt bed and generator goals.
            return;
        }

        BlockPos here = bot.blockPosition();
        TeamColor bedTeam = null;
        BlockPos bed = null;
        for (TeamColor team : TeamColor.values()) {
            // Skips the bot's own team and any team whose bed is no longer cached.
            BlockPos pos = team != bot.team && game.cachedBedsContains(team) ? game.getBedPos(team) : null;
            // The comparison is strict, so on equal distance the team earlier in TeamColor order
            // wins.
            if (pos != null && (bed == null || pos.distSqr(here) < bed.distSqr(here))) {
                bed = pos;
                bedTeam = team;
            }
        }
        if (bed != null) {
            walkTo(level, bed.getX() + 0.5, bed.getZ() + 0.5, 1.0);
            // Reach is measured to the bed block's centre. The break itself is left to
            // game.onBedBroken.
            if (bot.distanceToSqr(bed.getX() + 0.5, bed.getY() + 0.5, bed.getZ() + 0.5) <= REACH_SQR) {
                game.onBedBroken(bedTeam, bot);
            }
            return;
        }

        BlockPos gen = game.getNearestDiamondGen(here);
        BlockPos emerald = game.getNearestEmeraldGen(here);
        // Emerald wins when there is no diamond generator or it is strictly closer: a diamond at
        // distSqr 100 and an emerald at 64 picks the emerald.
        if (gen == null || (emerald != null && emerald.distSqr(here) < gen.distSqr(here))) gen = emerald;
        // With neither generator, no motion is set this tick.
        if (gen != null) walkTo(level, gen.getX() + 0.5, gen.getZ() + 0.5, 1.0);
    }

    /**
     * The breaker becomes the chase target however far away it is.
     */
    public void onBedBroken(ServerPlayer breaker) {
        target = breaker;
    }

    public void onRespawned() {
        target = null;
    }

    private boolean isEnemy(ServerPlayer player) {
        // Rejects null, the bot itself, dead, removed and spectating players.
        if (player == null || player == bot || !player.isAlive() || player.isRemoved() || player.isSpectator()) {
            return false;
        }
        // Players missing from playerTeams are never enemies.
        TeamColor team = BedwarsGame.playerTeams.get(player);
        return team != null && team != bot.team;
    }

    private ServerPlayer nearestEnemy(BedwarsGame game) {
        ServerPlayer nearest = null;
        // Starting at FIGHT_RANGE_SQR means only players strictly closer than 12 blocks qualify.
        double nearestSqr = FIGHT_RANGE_SQR;
        for (ServerPlayer player : game.getAllCombatPlayers()) {
            double d = bot.distanceToSqr(player);
            if (d < nearestSqr && isEnemy(player)) {
                nearest = player;
                nearestSqr = d;
            }
        }
        return nearest;
    }

    /** Faces (x, z) and sets the motion toward it; lays team wool where the next step has no floor. */
    private void walkTo(ServerLevel level, double x, double z, double stopSqr) {
        double dx = x - bot.getX();
        double dz = z - bot.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Minecraft yaw 0 faces +z. A target due east (dx=1, dz=0) gives atan2(-1, 0) = -90
        // degrees.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        bot.setYRot(yaw);
        bot.setYHeadRot(yaw);
        // dist is squared because stopSqr is a squared radius. Returning before the division also
        // avoids dividing by zero when already at the target.
        if (dist * dist <= stopSqr) return;
        dx /= dist;
        dz /= dist;

        // floor is the block half a block under the feet; next is the block under a point 0.8
        // blocks ahead along the walking direction.
        BlockPos floor = BlockPos.containing(bot.getX(), bot.getY() - 0.5, bot.getZ());
        BlockPos next = BlockPos.containing(bot.getX() + dx * 0.8, bot.getY() - 0.5, bot.getZ() + dz * 0.8);
        // While jumping or falling the vertical motion is non-zero, so no wool is laid mid-air.
        if (bot.getDeltaMovement().y == 0) { // standing: bridge under and ahead
            for (BlockPos step : new BlockPos[] {floor, next}) {
                // Only air is replaced, and each placed block is recorded through markPlacedBlock.
                if (level.getBlockState(step).isAir()) {
                    level.setBlockAndUpdate(step, bot.team.getWoolBlockState());
                    BedwarsGame.markPlacedBlock(step);
                }
            }
        }
        // Vertical motion is kept, so gravity and knockback still act.
        bot.setDeltaMovement(dx * SPEED, bot.getDeltaMovement().y, dz * SPEED);
    }
}
