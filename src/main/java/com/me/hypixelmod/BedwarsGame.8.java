package com.me.hypixelmod;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BedwarsGame {
    private final List<BlockPos> diamondGenTargets = new ArrayList<>();
    private final List<BlockPos> emeraldGenTargets = new ArrayList<>();
    private static final Logger LOGGER = LoggerFactory.getLogger(BedwarsGame.class);
    private final MinecraftServer server;
    public static List<ServerPlayer> players = new ArrayList<>();
    static final Map<ServerPlayer, TeamColor> playerTeams = new HashMap<>();
    private static final Map<TeamColor, BlockPos> cachedBeds = new HashMap<>();
    static final Set<BlockPos> placedBlocks = new HashSet<>();
    public static final Map<TeamColor, BlockPos> teamBasePositions = new HashMap<>();
    private final List<ArmorStand> spinningHeads = new ArrayList<>();
    private final List<ArmorStand> titleHolograms = new ArrayList<>();
    private final List<ArmorStand> timerHolograms = new ArrayList<>();
    private static boolean started = false;
    public static final Map<TeamColor, Long> emptyBedTimers = new HashMap<>();
    private int diamondSpawnCooldownTicks = 0;
    private int emeraldSpawnCooldownTicks = 0;
    private int diamondTier = 1;
    private int emeraldTier = 1;

    // Track bed positions with their TeamColor
    private final Map<BlockPos, TeamColor> bedPositionMap = new HashMap<>();

    /**
            * BedWar Trap System
     */
    public class BedWarsTrapManager {
        private static final Map<TeamColor, Integer> teamTrapCounts = new HashMap<>();

        private static final Map<UUID, Integer> activePlayerTraps = new HashMap<>();

        private static final Map<TeamColor, List<TrapType>> teamTrapQueue = new HashMap<>();

        public enum TrapType {
            ALARM, MINING_FATIGUE, BLINDNESS, FIRE, SLOWNESS, COLLAPSE
        }

        /**
         * Scales the Diamond cost exponentially based on trap history (formula: 2^n)
         */
        public static int calculateTrapCost(TeamColor team) {
            int trapsBought = teamTrapCounts.getOrDefault(team, 0);
            return (int) Math.pow(2, trapsBought);
        }

        public static List<TrapType> getTeamQueue(TeamColor team) {
            return teamTrapQueue.computeIfAbsent(team, k -> new ArrayList<>());
        }

        /**
         * Processes purchasing a trap, validates player limit, scans inventory for Diamonds, and queues the trap.
         */
        public static boolean handleTrapPurchase(ServerPlayer player, TeamColor team, TrapType trapType) {
            UUID playerId = player.getUUID();
            int currentTraps = activePlayerTraps.getOrDefault(playerId, 0);

            // Enforce max of 3 player traps
            if (currentTraps >= 3) {
                player.sendSystemMessage(Component.literal("§cYou have reached the maximum limit of 3 traps!"));
                return false;
            }

            int trapCost = calculateTrapCost(team);

            // Validate diamond inventory match
            if (!hasAndRemoveDiamonds(player, trapCost)) {
                player.sendSystemMessage(Component.literal("§cNot enough Diamonds! (Requires " + trapCost + ")"));
                return false;
            }

            // Record purchase metrics
            teamTrapCounts.put(team, teamTrapCounts.getOrDefault(team, 0) + 1);
            activePlayerTraps.put(playerId, currentTraps + 1);
            getTeamQueue(team).add(trapType);

            player.sendSystemMessage(Component.literal("§aSuccessfully purchased " + trapType.name() + " Trap for " + trapCost + " Diamond(s)!"));
            return true;
        }

        /**
         * Scans a 10-block horizontal, 5-block vertical area around the trigger base and applies the FIRST queued trap to all enemies.
         */
        public static void triggerNextTeamTrap(ServerLevel level, BlockPos triggerPos, TeamColor defendingTeam) {
            List<TrapType> queue = getTeamQueue(defendingTeam);
            if (queue.isEmpty()) return;

            TrapType triggeredTrap = queue.remove(0);
            AABB area = new AABB(triggerPos).inflate(10.0, 5.0, 10.0);

            String teamColorCode = getTeamChatColor(defendingTeam);
            String teamFormatting = getTeamFormatting(defendingTeam);

            level.getEntitiesOfClass(Entity.class, area).forEach(entity -> {
                if (entity instanceof ServerPlayer enemyPlayer) {
                    if (isEntityOnTeam(enemyPlayer, defendingTeam)) return;

                    if (enemyPlayer.hasEffect(MobEffects.HERO_OF_THE_VILLAGE)) return;
                    // Display trap trigger titles in the defending team's colours
                    enemyPlayer.connection.send(new ClientboundSetTitleTextPacket(Component.literal(teamColorCode + "§lTrap Assigned")));
                    enemyPlayer.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(teamFormatting + "A trap has been activated!")));
                }

                if (entity instanceof LivingEntity living) {
                    if (isEntityTeamMember(living, defendingTeam)) return;
                    if (living.hasEffect(MobEffects.HERO_OF_THE_VILLAGE)) return;

                    applyTrapEffect(level, living, triggeredTrap, triggerPos);
                }
            });
        }

        private static void applyTrapEffect(ServerLevel level, LivingEntity target, TrapType type, BlockPos pos) {
            switch (type) {
                case ALARM -> level.playSound(null, pos, SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 1.0f, 1.0f);
                case MINING_FATIGUE -> target.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 200, 1, false, true));
                case BLINDNESS -> target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0, false, true));
                case FIRE -> target.setRemainingFireTicks(80);
                case SLOWNESS -> target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 160, 1, false, true));
                case COLLAPSE -> {
                }
            }
        }
        public static ItemStack getIconForTrap(TrapType type) {
            return switch (type) {
                case ALARM -> new ItemStack(Items.BELL);
                case MINING_FATIGUE -> new ItemStack(Items.IRON_PICKAXE);
                case BLINDNESS -> new ItemStack(Items.SPIDER_EYE);
                case FIRE -> new ItemStack(Items.FIRE_CHARGE);
                case SLOWNESS -> new ItemStack(Items.POTION);
                case COLLAPSE -> new ItemStack(Items.SCULK_SHRIEKER);
            };
        }

        private static boolean isEntityTeamMember(Entity entity, TeamColor team) {
            if (entity instanceof ServerPlayer player) {
                return BedwarsGame.playerTeams.get(player) == team;
            }
            return false;
        }

        private static boolean isEntityOnTeam(ServerPlayer player, TeamColor team) {
            return BedwarsGame.playerTeams.get(player) == team;
        }
        private static String getTeamChatColor(TeamColor team) {
            return switch (team) {
                case RED -> "§c";
                case BLUE -> "§9";
                case YELLOW -> "§e";
                case PINK -> "§d";
                case Green -> "§a";
                case AQUA -> "§b";
                case WHITE -> "§f";
                case GRAY -> "§7";
            };
        }

        private static String getTeamFormatting(TeamColor team) {
            return switch (team) {
                case RED -> "§4";
                case BLUE -> "§1";
                case YELLOW -> "§6";
                case PINK -> "§5";
                case Green -> "§2";
                case AQUA -> "§3";
                case WHITE, GRAY -> "§8";
            };
        }

        private static boolean hasAndRemoveDiamonds(Player player, int amount) {
            Inventory inv = player.getInventory();
            int found = 0;
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.is(Items.DIAMOND)) found += stack.getCount();
            }
            if (found < amount) return false;

            int remaining = amount;
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.is(Items.DIAMOND)) {
                    int take = Math.min(stack.getCount(), remaining);
                    stack.shrink(take);
                    remaining -= take;
                    if (remaining <= 0) return true;
                }
            }
            return true;
        }
    }

    public static class BedWarsGameEvents {
        public static void onPlayerTick(ServerPlayer player) {
            if (player.level().isClientSide()) return;
            ServerLevel level = (ServerLevel) player.level();

            for (Map.Entry<TeamColor, BlockPos> entry : teamBasePositions.entrySet()) {
                TeamColor teamColor = entry.getKey();
                BlockPos basePos = entry.getValue();
                if (isPlayerOnTeam(player, teamColor) || player.hasEffect(MobEffects.HERO_OF_THE_VILLAGE)) continue;
                if (player.blockPosition().closerToCenterThan(basePos.getCenter(), 10.0)) {
                    BedWarsTrapManager.triggerNextTeamTrap(level, basePos, teamColor);
                }
            }
        }

        private static boolean isPlayerOnTeam(ServerPlayer player, TeamColor team) {
            return BedwarsGame.playerTeams.get(player) == team;
        }
    }

    @FunctionalInterface
    private interface ShopMenuOpener { void open(ServerLevel level, Player player, Component title); }

    private void spawnCustomShopKeeper(ServerLevel level, double baseX, double baseY, double baseZ, Direction sideDir, double sideOffset, Direction lookDir, Component name, ShopMenuOpener menuOpener) {
        Mob mob = new Mob(EntityType.VILLAGER, level) {
            protected SoundEvent getAmbientSound() { return null; }
            protected SoundEvent getHurtSound(DamageSource source) { return null; }
            protected SoundEvent getDeathSound() { return null; }
            public InteractionResult mobInteract(Player player, InteractionHand hand) {
                if (!level.isClientSide()) {
                    menuOpener.open(level, player, name);
                }
                return InteractionResult.SUCCESS;
            }
        };

        double x = baseX + (sideDir.getStepX() * sideOffset) + (sideDir.getStepX() * 0.5);
        double y = baseY;
        double z = baseZ + (sideDir.getStepZ() * sideOffset) + (sideDir.getStepZ() * 0.5);
        mob.setPos(x, y, z);

        double targetX = baseX + (lookDir.getStepX() * sideOffset) + (lookDir.getStepX() * 0.5);
        double targetZ = baseZ + (lookDir.getStepZ() * sideOffset) + (lookDir.getStepZ() * 0.5);
        double dx = targetX - x;
        double dz = targetZ - z;
        float yaw = (float) (Math.atan2(dz, dx) * (180 / Math.PI)) - 90.0f;
        mob.setYRot(yaw);
        mob.setYHeadRot(yaw);

        mob.setInvulnerable(true);
        mob.setNoAi(true);
        mob.setPersistenceRequired();
        mob.setCustomName(name);
        mob.setCustomNameVisible(true);
        level.addFreshEntity(mob);
    }

    private void initializeGeneratorHolograms() {
        ServerLevel level = server.overworld();
        String dTier = diamondTier == 1 ? "I" : diamondTier == 2 ? "II" : "III";
        String eTier = emeraldTier == 1 ? "I" : "II";

        for (BlockPos target : diamondGenTargets) {
            double cx = target.getX() + 0.5;
            double cy = target.getY();
            double cz = target.getZ() + 0.5;

            ArmorStand head = new ArmorStand(level, cx, cy + 0.2, cz);
            configureHologramProperties(head);
            head.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Blocks.DIAMOND_BLOCK));
            level.addFreshEntity(head);
            spinningHeads.add(head);

            ArmorStand title = new ArmorStand(level, cx, cy + 1.35, cz);
            configureHologramProperties(title);
            title.setCustomName(Component.literal("§bDiamond §7Tier §c" + dTier));
            title.setCustomNameVisible(true);
            level.addFreshEntity(title);
            titleHolograms.add(title);

            ArmorStand timer = new ArmorStand(level, cx, cy + 1.05, cz);
            configureHologramProperties(timer);
            timer.setCustomName(Component.literal("§eNext diamond in " + (diamondSpawnCooldownTicks / 20) + "s"));
            timer.setCustomNameVisible(true);
            level.addFreshEntity(timer);
            timerHolograms.add(timer);
        }

        for (BlockPos target : emeraldGenTargets) {
            double cx = target.getX() + 0.5;
            double cy = target.getY();
            double cz = target.getZ() + 0.5;

            ArmorStand head = new ArmorStand(level, cx, cy + 0.2, cz);
            configureHologramProperties(head);
            head.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Blocks.EMERALD_BLOCK));
            level.addFreshEntity(head);
            spinningHeads.add(head);

            ArmorStand title = new ArmorStand(level, cx, cy + 1.35, cz);
            configureHologramProperties(title);
            title.setCustomName(Component.literal("§aEmerald §7Tier §c" + eTier));
            title.setCustomNameVisible(true);
            level.addFreshEntity(title);
            titleHolograms.add(title);

            ArmorStand timer = new ArmorStand(level, cx, cy + 1.05, cz);
            configureHologramProperties(timer);
            timer.setCustomName(Component.literal("§eNext emerald in " + (emeraldSpawnCooldownTicks / 20) + "s"));
            timer.setCustomNameVisible(true);
            level.addFreshEntity(timer);
            timerHolograms.add(timer);
        }
    }

    private void configureHologramProperties(ArmorStand stand) {
        stand.setInvisible(true);
        stand.setNoGravity(true);
        stand.setSilent(true);
        stand.setInvulnerable(true);
        SynchedEntityData entityData = stand.getEntityData();
        byte flags = entityData.get(ArmorStand.DATA_CLIENT_FLAGS);
        // Set the marker flag so the stand has no hitbox
        entityData.set(ArmorStand.DATA_CLIENT_FLAGS, (byte) (flags | 16));
    }

    private void broadcast(String message) {
        for (ServerPlayer p : players) if (p != null && p.isAlive()) p.sendSystemMessage(Component.literal(message));
    }

    public boolean isStarted() {
        return started;
    }

    public void tickBedrockNaturalRegeneration() {
        for (ServerPlayer player : players) {
            handleBedrockRegen(player);
        }
    }

    public void preventVanillaRegeneration() {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator()) continue;
            player.removeEffect(MobEffects.REGENERATION);
        }
    }

    TeamColor getPlayerTeam(ServerPlayer player) {
        return playerTeams.get(player);
    }

    public void forceDiamondTier2() {
        diamondTier = 2;
        resetDiamondCooldown();
        updateHologramStaticTitles();
        broadcast("§b§lDIAMOND GENERATORS FORCED TO TIER 2!");
    }

    public void forceEmeraldTier2() {
        emeraldTier = 2;
        resetEmeraldCooldown();
        updateHologramStaticTitles();
        broadcast("§e§lEMERALD GENERATORS FORCED TO TIER 2!");
    }

    public void forceDiamondTier3() {
        diamondTier = 3;
        resetDiamondCooldown();
        updateHologramStaticTitles();
        broadcast("§b§lDIAMOND GENERATORS FORCED TO TIER 3!");
    }

    public void forceBedDestruction() {
        broadcast("§c§lALL BEDS HAVE BEEN DESTROYED!");
        breakAllBeds(players.getFirst().level());
    }



    public void fullClear() {
        ServerLevel level = server.overworld();
        int removed = 0;

        //Remove all entities except players
        AABB area = new AABB(-30000, -64, -30000, 30000, 320, 30000);
        for (Entity entity : level.getEntitiesOfClass(Entity.class, area)) {
            if (!(entity instanceof ServerPlayer)) {
                entity.discard();
                removed++;
            }
        }

        //Clear placed blocks
        for (BlockPos pos : placedBlocks) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            removed++;
        }
        placedBlocks.clear();

        broadcast("§c§lGAME FULLY RESET! All placed blocks removed.");
        LOGGER.info("Full clear executed - {} entities/blocks removed", removed);
        endGame();

    }

    private void updateHologramStaticTitles() {
        String dTier = diamondTier == 1 ? "I" : diamondTier == 2 ? "II" : "III";
        for (ArmorStand titleStand : titleHolograms) {
            if (titleStand == null || !titleStand.isAlive()) continue;
            String name = titleStand.getCustomName().getString();
            if (name.contains("Diamond")) {
                titleStand.setCustomName(Component.literal("§bDiamond §7Tier §c" + dTier));
            } else if (name.contains("Emerald")) {
                String eTier = emeraldTier == 1 ? "I" : "II";
                titleStand.setCustomName(Component.literal("§aEmerald §7Tier §c" + eTier));
            }
        }
    }

    private void updateHologramCountdowns() {
        int dSec = Math.max(0, (int) Math.ceil(diamondSpawnCooldownTicks / 20.0));
        int eSec = Math.max(0, (int) Math.ceil(emeraldSpawnCooldownTicks / 20.0));
        for (ArmorStand timerStand : timerHolograms) {
            if (timerStand == null || !timerStand.isAlive() || timerStand.getCustomName() == null) continue;
            String name = timerStand.getCustomName().getString();
            if (name.contains("diamond")) {
                timerStand.setCustomName(Component.literal("§eNext diamond in " + dSec + "s"));
            } else if (name.contains("emerald")) {
                timerStand.setCustomName(Component.literal("§eNext emerald in " + eSec + "s"));
            }
        }
    }

    public void breakAllBeds(ServerLevel level) {
        for (TeamColor team : new ArrayList<>(cachedBeds.keySet())) {
            BlockPos pos = destroyTeamBedBlocks(team);
            if (pos != null) {
                level.playSound(null, pos.getX(), pos.getY(), pos.getZ(),
                        SoundEvents.ENDER_DRAGON_GROWL, SoundSource.MASTER, 4.0f, 0.5f);
            }
        }
        cachedBeds.clear();
        bedPositionMap.clear();
        emptyBedTimers.clear();

        // Global dragon growl at the first player's position
        double x = players.isEmpty() ? 0 : players.get(0).getX();
        double y = players.isEmpty() ? 100 : players.get(0).getY();
        double z = players.isEmpty() ? 0 : players.get(0).getZ();
        level.playSound(null, x, y, z, SoundEvents.ENDER_DRAGON_GROWL,
                SoundSource.MASTER, 10.0f, 0.5f);

        for (ServerPlayer player : players) {
            player.sendSystemMessage(Component.literal("§c§lAll beds have been destroyed!"));
        }

        checkWinConditionCompletely();
    }

    public static final Set<TeamColor> botOccupiedTeams = new HashSet<>();

}
