package com.me.hypixelmod;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BedwarsGame {

    private static final org.slf4j.Logger LOGGER =
            org.slf4j.LoggerFactory.getLogger(BedwarsGame.class);

    private final MinecraftServer server;

    public static java.util.List<net.minecraft.server.level.ServerPlayer> players = new java.util.ArrayList<>();

    static final java.util.Map<ServerPlayer, TeamColor> playerTeams = new HashMap<>();
    private static final java.util.Map<TeamColor, BlockPos> cachedBeds = new HashMap<>();

    static final Set<BlockPos> placedBlocks = new HashSet<>();

    private final Set<BlockPos> spawnStructureBlocks = new HashSet<>();

    private static final java.util.Map<TeamColor, TeamUpgradeState> teamUpgrades = new HashMap<>();

    public static final Map<TeamColor, BlockPos> teamBasePositions = new HashMap<>();

    private static boolean started = false;
    private static boolean isGameOver = false;

    public static final Map<TeamColor, Long> emptyBedTimers = new HashMap<>();

    public static Map<UUID, Integer> killsMap = new HashMap<>();
    public static Map<UUID, Integer> finalKillsMap = new HashMap<>();
    private static MinecraftServer staticServer;

    private final Map<ServerPlayer, Integer> respawnQueue = new HashMap<>();
    private int gameTicksElapsed = 0;

    private final Map<BlockPos, TeamColor> bedPositionMap = new HashMap<>();

    private final Map<BedwarsBot, BedwarsBotAI> botAIs = new HashMap<>();
    private final Map<BedwarsBot, Integer> botRespawnQueue = new HashMap<>();

    public static class BedWarsGameEvents {

        public static void onPlayerTick(ServerPlayer player) {
            if (player.level().isClientSide()) return;
            ServerLevel level = player.level();

            for (Map.Entry<TeamColor, BlockPos> entry : BedwarsGame.teamBasePositions.entrySet()) {
                TeamColor teamColor = entry.getKey();
                BlockPos basePos    = entry.getValue();

                if (isPlayerOnTeam(player, teamColor))                              continue;
                if (player.hasEffect(MobEffects.HERO_OF_THE_VILLAGE))               continue;
                if (!player.blockPosition().closerToCenterThan(basePos.getCenter(), 10.0)) continue;

                BedWarsTrapManager.triggerNextTeamTrap(level, basePos, teamColor);
            }
        }

        /** Returns true if the player is assigned to the given team. */
        private static boolean isPlayerOnTeam(ServerPlayer player, TeamColor team) {
            return BedwarsGame.playerTeams.get(player) == team;
        }
    }

    public static final Set<TeamColor> botOccupiedTeams = new HashSet<>();

    public void onBotVoid(BedwarsBot bot) {
        if (bot == null || !bots.contains(bot)) return;
        if (bot.isSpectator() && botRespawnQueue.containsKey(bot)) return;

        TeamColor team = playerTeams.getOrDefault(bot, bot.team);
        boolean hasBed = team != null && cachedBeds.containsKey(team);
        String botName = "Bot " + bot.botNumber;

        bot.setDeltaMovement(0, 0, 0);
        bot.snapTo(0.5, 150, 0.5, 0f, 0f);

        if (hasBed) {
            broadcast("§c" + botName + " fell into the void.");
            bot.setHealth(20f);
            bot.setGameMode(GameType.SPECTATOR);
            botRespawnQueue.put(bot, 5);
            broadcast("§7" + botName + " will respawn in 5s...");
        } else {
            broadcast("§c" + botName + " fell into the void. §4§lFINAL KILL!");
            botOccupiedTeams.remove(team);
            playerTeams.remove(bot);
            bots.remove(bot);
            botAIs.remove(bot);
            botRespawnQueue.remove(bot);
            try { bot.discard(); } catch (Throwable ignored) {}
            broadcast("§c" + botName + " was eliminated!");
            checkWinConditionCompletely();
        }
    }

    public static final java.util.List<BedwarsBot> bots = new ArrayList<>();

    private void tickBotRespawnQueue() {
        Iterator<Map.Entry<BedwarsBot, Integer>> it = botRespawnQueue.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BedwarsBot, Integer> e = it.next();
            BedwarsBot bot = e.getKey();
            int left = e.getValue() - 1;
            if (bot == null || bot.isRemoved()) { it.remove(); continue; }
            if (left <= 0) {
                it.remove();
                TeamColor team = playerTeams.getOrDefault(bot, bot.team);
                if (team != null && (cachedBeds.containsKey(team) || teamBasePositions.containsKey(team))) {
                    respawnBotAtBase(bot, team);
                } else {
                    botOccupiedTeams.remove(team);
                    playerTeams.remove(bot);
                    bots.remove(bot);
                    try { bot.discard(); } catch (Throwable ignored) {}
                    checkWinConditionCompletely();
                }
            } else {
                botRespawnQueue.put(bot, left);
            }
        }
    }

    private void spawnBotsOnUnclaimedBeds() {
        for (BedwarsBot b : new ArrayList<>(bots)) {
            try { b.discard(); } catch (Throwable ignored) {}
        }
        bots.clear();
        botOccupiedTeams.clear();

        ServerLevel level = server.overworld();
        int n = 1;
        java.util.Set<TeamColor> humanTeams = new java.util.HashSet<>();
        for (java.util.Map.Entry<ServerPlayer, TeamColor> e : playerTeams.entrySet()) {
            if (!(e.getKey() instanceof BedwarsBot) && e.getValue() != null) humanTeams.add(e.getValue());
        }

        for (Map.Entry<TeamColor, BlockPos> e : new ArrayList<>(cachedBeds.entrySet())) {
            TeamColor team = e.getKey();
            if (humanTeams.contains(team)) continue;
            botOccupiedTeams.add(team);
            emptyBedTimers.remove(team);
            try {
                BedwarsBot bot = BedwarsBot.spawn(server, level, team, n, e.getValue(),
                        getTeamSpawnOffset(team));
                bots.add(bot);
                playerTeams.put(bot, team);
                botAIs.put(bot, new BedwarsBotAI(bot));
                broadcast("§7[Bedwars] §eBot " + n + " → " + team.name());
                n++;
            } catch (Throwable ex) {
                LOGGER.error("Player bot failed for " + team, ex);
                broadcast("§cPlayer bot failed for " + team.name() + ", bed still held.");
            }
        }
    }

    private static ItemStack blackLeather(Item item) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.DYED_COLOR, new DyedItemColor(0x000000));
        return stack;
    }

    private void startGame() {
        BedwarsGame.started = true;
        this.gameTicksElapsed   = 0;
        BedwarsGame.staticServer   = server;
        BedwarsGame.isGameOver     = false;
        BedwarsGame.teamUpgrades.clear();
        BedWarsTrapManager.teamTrapCounts.clear();
        BedWarsTrapManager.activePlayerTraps.clear();
        BedWarsTrapManager.teamTrapQueue.clear();
        TeamForgeManager.forgeTimers.clear();
        emptyBedTimers.clear();
        playerTeams.clear();
        botAIs.clear();
        botOccupiedTeams.clear();
        for (BedwarsBot bot : new ArrayList<>(bots)) {
            try { bot.discard(); } catch (Throwable ignored) {}
        }
        bots.clear();
        emptyBedTimers.clear();

        ServerLevel level = server.overworld();

        for (BlockPos pos : spawnStructureBlocks) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        spawnStructureBlocks.clear();
        LOGGER.info("Unloaded spawn lobby structure completely.");

        findAndCacheBeds(level);
        assignTeams();
        teleportToBeds(level, players);

        initializeGeneratorHolograms();
        resetDiamondCooldown();
        resetEmeraldCooldown();
        tickSecondLogic();
        TeamUpgradeEffects.registerTickHandler(this);
        TeamForgeManager.registerForgeTicks(this);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            BedWarsGameEvents.onPlayerTick(player);
        }
        spawnBotsOnUnclaimedBeds();

        broadcast("§a§lBEDWARS STARTED, GOOD LUCK!");
        for (ServerPlayer p : players) {
            p.setGameMode(GameType.SURVIVAL);
            p.setInvulnerable(false);
            // Reset hunger bar
            p.getFoodData().setFoodLevel(20);
            p.getFoodData().setSaturation(20f);
            // Remove leftover effects
            for (MobEffectInstance effect : new java.util.ArrayList<>(p.getActiveEffects())) {
                p.removeEffect(effect.getEffect());
            }
            updatePlayerName(p);
            equipFullStartingKit(p);
        }
    }

    public void applyInfiniteSaturation() {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator()) continue;
            net.minecraft.world.food.FoodData food = player.getFoodData();
            food.setFoodLevel(20);
            food.setSaturation(20f);
        }
    }

    public boolean isPlayerPlacedBlock(BlockPos pos) {
        return placedBlocks.contains(pos);
    }

    public static void onBlockPlaced(ServerLevel level, ServerPlayer player, BlockPos chestPos, BlockState placedBlock) {
        placedBlocks.add(chestPos);
        handleChestPlacement(level, player, chestPos, placedBlock);
    }

    public void onBedBroken(TeamColor victimTeam, ServerPlayer breaker) {
        BlockPos bedPos = cachedBeds.get(victimTeam);
        if (bedPos == null) return;
        BlockPos pos = destroyTeamBedBlocks(victimTeam);
        if (pos == null) pos = bedPos;
        ServerLevel level = server.overworld();
        level.playSound(null, pos.getX(), pos.getY(), pos.getZ(),
                SoundEvents.ENDER_DRAGON_GROWL, SoundSource.MASTER, 10.0f, 1.0f);
        try {
            LightningBolt lightning = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.COMMAND);
            if (lightning != null) {
                lightning.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                lightning.setVisualOnly(true);
                level.addFreshEntity(lightning);
            }
        } catch (Throwable ignored) {}
        for (BedwarsBot bot : new ArrayList<>(bots)) {
            if (bot.team != victimTeam) continue;
            BedwarsBotAI ai = botAIs.get(bot);
            if (ai != null) ai.onBedBroken(breaker);
        }
        String breakerName = breaker != null ? breaker.getName().getString() : "Unknown";
        broadcast("§cThe " + victimTeam.name() + " Bed was destroyed by " + breakerName + "!");
        checkWinConditionCompletely();
    }
    
// ---------- BED ----------

    public BlockPos destroyTeamBedBlocks(TeamColor team) {
        BlockPos headPos = cachedBeds.remove(team);
        if (headPos == null) return null;
        teamBasePositions.put(team, headPos);
        ServerLevel level = server.overworld();

        BlockState state = level.getBlockState(headPos);
        if (state.is(BlockTags.BEDS)) {
            net.minecraft.core.Direction facing =
                    state.getValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING);
            BlockPos footPos = headPos.relative(facing.getOpposite());
            level.setBlock(headPos, Blocks.AIR.defaultBlockState(), 3);
            level.setBlock(footPos, Blocks.AIR.defaultBlockState(), 3);
            // also clean bedPositionMap
            bedPositionMap.remove(headPos);
            bedPositionMap.remove(footPos);
        } else {
            // Fallback scan when the cached position holds no bed
            bedPositionMap.entrySet().removeIf(e -> e.getValue() == team);
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos p = headPos.offset(dx, 0, dz);
                    if (level.getBlockState(p).is(BlockTags.BEDS)) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
                        bedPositionMap.remove(p);
                    }
                }
        }

        try {
            level.playSound(null, headPos.getX(), headPos.getY(), headPos.getZ(),
                    SoundEvents.ENDER_DRAGON_GROWL, SoundSource.MASTER, 10.0f, 1.0f);
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.COMMAND);
            if (bolt != null) {
                bolt.setPos(headPos.getX() + 0.5, headPos.getY(), headPos.getZ() + 0.5);
                bolt.setVisualOnly(true);
                level.addFreshEntity(bolt);
            }
        } catch (Throwable t) {
            LOGGER.warn("Bed destroy effects failed for {}", team, t);
        }

        // Notify only real players, not bots
        for (ServerPlayer p : getPlayersOnTeam(team)) {
            if (p instanceof BedwarsBot) continue;
            try {
                p.connection.send(new ClientboundSetTitleTextPacket(
                        Component.literal("§c§lBed Destroyed")));
                p.connection.send(new ClientboundSetSubtitleTextPacket(
                        Component.literal("§eYou will no longer respawn")));
                p.sendSystemMessage(Component.literal(
                        "§c§lBed Destroyed! §eYou will no longer respawn."));
            } catch (Throwable ignored) {}
        }
        return headPos;
    }

    /**
     * Wrapper around vanilla death handling. Bots are handed to the bot death logic. For players,
     * resets health and effects, keeps only permanent items and tools, updates kills and sidebars,
     * then either eliminates the player (no bed) or queues a respawn.
     */
    public void onPlayerDeadlyDamage(ServerPlayer victim, Entity killer, Component customDeathLog) {
        TeamColor team = playerTeams.get(victim);
        boolean hasBed = team != null && cachedBeds.containsKey(team);
        ServerLevel level = server.overworld();

        if (victim instanceof BedwarsBot bot) {
            handleBotDeath(bot, killer);
            return;
        }

        // State reset (full health, no fire, no effects)
        victim.setHealth(20f);
        victim.clearFire();
        for (MobEffectInstance effect : new java.util.ArrayList<>(victim.getActiveEffects())) {
            victim.removeEffect(effect.getEffect());
        }

        BedWarsPermanentItemHandler.savePermanentItems(victim); // Save permanent items first
        Inventory inv = victim.getInventory();
        for (int i = 0; i < 36; i++) {
            ItemStack stack = inv.getItem(i);
            // Keep only permanent items and tools/shears
            if (!BedWarsPermanentItemHandler.isPermanentItem(stack) && !BedWarsPermanentItemHandler.isToolOrShears(stack)) {
                inv.setItem(i, ItemStack.EMPTY);
            }
        }

        if (killer instanceof ServerPlayer killerPlayer && killerPlayer != victim) {
            UUID kid = killerPlayer.getUUID();
            if (!hasBed) {
                finalKillsMap.put(kid, finalKillsMap.getOrDefault(kid, 0) + 1);
            } else {
                killsMap.put(kid, killsMap.getOrDefault(kid, 0) + 1);
            }
            sendSidebar(killerPlayer); // updates sidebar of attacker
        }
        sendSidebar(victim); // reflect victim's respawn/death status to their own sidebar

        if (!hasBed) {
            broadcast("§c" + victim.getName().getString() + " was eliminated!");
            LightningBolt lightning = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.COMMAND);
            if (lightning != null) {
                lightning.setPos(victim.getX(), victim.getY(), victim.getZ());
                lightning.setVisualOnly(true);
                level.addFreshEntity(lightning);
            }
            victim.setGameMode(GameType.SPECTATOR);
            victim.teleportTo(level, 0.5, 150, 0.5, java.util.Set.of(), 0f, 0f, false);
            victim.sendSystemMessage(Component.literal("§cYou have been eliminated!"));
            checkWinConditionCompletely();
        } else {
            victim.setGameMode(GameType.SPECTATOR);
            victim.teleportTo(level, 0.5, 150, 0.5, java.util.Set.of(), 0f, 0f, false);
            broadcast("§c" + (customDeathLog != null ? customDeathLog.getString()
                    : victim.getName().getString() + " died."));
            respawnQueue.put(victim, 5);
            victim.connection.send(new ClientboundSetTitleTextPacket(
                    Component.literal("§c§lYOU DIED!")));
            victim.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.literal("§7You will respawn in 5...")));
        }
    }

    public void respawnPlayer(ServerPlayer player) {
        player.setGameMode(GameType.SURVIVAL);
        player.teleportTo(server.overworld(), 0.5, 100, 0.5, java.util.Set.of(), 0f, 0f, false);
        
        BedWarsPermanentItemHandler.restorePermanentItems(player);

        boolean hasSword = false;
        Inventory inv = player.getInventory();
        for (int i = 0; i < 36; i++) {
            if (inv.getItem(i).is(net.minecraft.tags.ItemTags.SWORDS)) {
                hasSword = true;
                break;
            }
        }
        if (!hasSword) {
            ItemStack woodenSword = new ItemStack(Items.WOODEN_SWORD);
            net.minecraft.world.item.component.ItemLore lore =
                    new net.minecraft.world.item.component.ItemLore(
                            java.util.List.of(Component.literal("§7Permanent")));
            woodenSword.set(DataComponents.LORE, lore);
            inv.add(woodenSword);
        }
    }
}
