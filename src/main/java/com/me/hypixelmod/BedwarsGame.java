package com.me.hypixelmod;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Rotations;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BedwarsGame {

    // ── Bot entity registry ───────────────────────────────────────────────────
    public static final List<BedwarsBot> bots = new ArrayList<>();
    // ── Bot AI registry ───────────────────────────────────────────────────────────
    private final Map<BedwarsBot, BedwarsBotAI> botAIs = new HashMap<>();
    // ── Bedbug entity — a silverfish with a limited lifetime ────
    private class Bedbug {
        private final Silverfish silverfish;
        private final TeamColor team;
        private final ServerPlayer owner;
        private int lifeTicks;

        Bedbug(Silverfish silverfish, TeamColor team, ServerPlayer owner) {
            this.silverfish = silverfish;
            this.team       = team;
            this.owner      = owner;
            this.lifeTicks  = 300; // 15 seconds at 20 tps
        }

        void tick() {
            lifeTicks--;
            if (silverfish == null || !silverfish.isAlive()) return;
        }

        boolean isExpired() {
            return lifeTicks <= 0 || silverfish == null || !silverfish.isAlive();
        }
    }

    // ── Team protector — an Iron Golem guarding a team ──
    private class TeamProtector {
        private final IronGolem golem;
        private final TeamColor team;
        private final ServerPlayer owner;

        TeamProtector(IronGolem golem, TeamColor team, ServerPlayer owner) {
            this.golem = golem;
            this.team  = team;
            this.owner = owner;
        }

        void tick() {
            if (golem == null || !golem.isAlive()) return;
        }
    }

    // ── Map Configuration ─────────────────────────────────────────────────────
    private static MapConfig currentMapConfig;

    // ── Resource Generator Targets ────────────────────────────────────────────
    private final List<BlockPos> diamondGenTargets = new ArrayList<>();
    private final List<BlockPos> emeraldGenTargets = new ArrayList<>();

    // ── Logger & server ───────────────────────────────────────────────────────
    private static final Logger LOGGER = LoggerFactory.getLogger(BedwarsGame.class);
    private final MinecraftServer server;
    public static List<ServerPlayer> players     = new ArrayList<>();
    static final  Map<ServerPlayer, TeamColor> playerTeams = new HashMap<>();

    // ── Bed & block tracking ──────────────────────────────────────────────────
    private static final Map<TeamColor, BlockPos> cachedBeds   = new HashMap<>();
    static final Set<BlockPos> placedBlocks = new HashSet<>();
    private final Set<BlockPos> spawnStructureBlocks = new HashSet<>();

    // ── Team Upgrades tracking ────────────────────────────────────────────────
    private static final Map<TeamColor, TeamUpgradeState> teamUpgrades = new HashMap<>();
    public static TeamUpgradeState getTeamUpgrades(TeamColor team) {
        return teamUpgrades.computeIfAbsent(team, k -> new TeamUpgradeState());
    }
    public static final Map<TeamColor, BlockPos>  teamBasePositions = new HashMap<>();
    // ── Game Mode ──────────────────────────────────────────
    public static String currentGameMode = "Solo";

    // ── Spinning heads ────────────────────────────────────────────────────────
    private final List<ArmorStand> spinningHeads  = new ArrayList<>();
    private final List<ArmorStand> titleHolograms = new ArrayList<>();

    // ── Timer holograms ──────────────────────────────────────────
    private final List<ArmorStand> timerHolograms = new ArrayList<>();

    private final List<BridgeEgg> activeBridgeEggs = new ArrayList<>();
    private final List<TNTExplosion> activeTNTs = new ArrayList<>();
    private final List<Bedbug> activeBedbugs = new ArrayList<>();
    private final List<TeamProtector> teamProtectors = new ArrayList<>();

    // ── Game state ────────────────────────────────────────────────────────────
    private boolean countdownActive = false;
    private static boolean started     = false;
    // Guard against broadcasting game-over / resetting twice
    private static boolean isGameOver  = false;
    // ── Map Registry ──────────────────────────────────────────────────────────
    public static String currentMapName = "Airshow";
    // ── Player objectives ─────────────────────────────────────────────────────
    private static final Map<UUID, String> playerObjectives = new HashMap<>();
    // ── Teams ────────────────────────────────────────────────────────────
    public  static final Map<TeamColor, Long> emptyBedTimers = new HashMap<>();
    public  static Map<UUID, Integer> killsMap      = new HashMap<>();
    public  static Map<UUID, Integer> finalKillsMap = new HashMap<>();
    private static MinecraftServer staticServer;
    private final String[] availableMaps = {"airshow.json", "cascade.json", "toro.json", "waterfall.json"};

    private String getRandomMapFileName() {
        if (availableMaps.length == 0) {
            return "airshow.json";
        }
        int randomIndex = new Random().nextInt(availableMaps.length);
        return availableMaps[randomIndex];
    }

    private final Map<ServerPlayer, Integer> respawnQueue = new HashMap<>();

    public void startTNTExplosion(BlockPos pos, int ticks) { activeTNTs.add(new TNTExplosion(pos, ticks)); }
    private void tickTNTs() {
        activeTNTs.removeIf(TNTExplosion::isExploded);
        for (TNTExplosion tnt : activeTNTs) tnt.tick();
    }

    // ── Delayed TNT explosion ─────────────────────────────────────────────────
    private class TNTExplosion {
        private final BlockPos pos;
        private int ticksLeft;

        TNTExplosion(BlockPos pos, int ticksLeft) {
            this.pos       = pos;
            this.ticksLeft = ticksLeft;
        }

        void tick() {
            ticksLeft--;
            if (ticksLeft <= 0) {
                ServerLevel level = BedwarsGame.this.server.overworld();
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                level.explode(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 4.0f,
                        Level.ExplosionInteraction.BLOCK);
            }
        }

        boolean isExploded() {
            return ticksLeft <= 0;
        }
    }

    private int gameTicksElapsed = 0;
    private int countdownSecondsLeft = 10;
    private int diamondSpawnCooldownTicks = 0;
    private int emeraldSpawnCooldownTicks = 0;
    private float currentAnimationYaw = 0.0f;

    // ── Generator Tiers ────────────────────────────────────────────────────────
    private int diamondTier = 1;
    private int emeraldTier = 1;

    // =========================================================================
    // TEAM OFFSETS
    // =========================================================================

    public BlockPos getTeamSpawnOffset(TeamColor team) {
        List<Integer> rawOffset = currentMapConfig.teamSpawnOffsets.get(team.name());
        if (rawOffset == null || rawOffset.size() < 3) {
            rawOffset = currentMapConfig.teamSpawnOffsets.get(team.name().toLowerCase());
        }
        if (rawOffset == null || rawOffset.size() < 3) {
            rawOffset = currentMapConfig.teamSpawnOffsets.get("RED");
            if (rawOffset == null || rawOffset.size() < 3) rawOffset = currentMapConfig.teamSpawnOffsets.get("red");
        }
        if (rawOffset != null && rawOffset.size() >= 3) {
            BlockPos baseOffset = new BlockPos(rawOffset.get(0), rawOffset.get(1), rawOffset.get(2));
            // If the JSON only provides Red offsets, rotate them for other teams
            if (team != TeamColor.RED && !currentMapConfig.teamSpawnOffsets.containsKey(team.name())) {
                return rotateOffsetForTeam(baseOffset, team);
            }
            return baseOffset;
        }
        return new BlockPos(0, 0, 0); // Safe fallback
    }

    public static BlockPos getTeamGenOffset(TeamColor team) {
        List<Integer> rawOffset = currentMapConfig.teamGenOffsets.get(team.name());
        if (rawOffset == null || rawOffset.size() < 3) {
            rawOffset = currentMapConfig.teamGenOffsets.get(team.name().toLowerCase());
        }
        if (rawOffset == null || rawOffset.size() < 3) {
            rawOffset = currentMapConfig.teamGenOffsets.get("RED");
            if (rawOffset == null || rawOffset.size() < 3) rawOffset = currentMapConfig.teamGenOffsets.get("red");
        }
        if (rawOffset != null && rawOffset.size() >= 3) {
            BlockPos baseOffset = new BlockPos(rawOffset.get(0), rawOffset.get(1), rawOffset.get(2));
            // If the JSON only provides Red offsets, rotate them for other teams
            if (team != TeamColor.RED && !currentMapConfig.teamGenOffsets.containsKey(team.name())) {
                return rotateOffsetForTeam(baseOffset, team);
            }
            return baseOffset;
        }
        return new BlockPos(0, 0, 0); // Safe fallback
    }

    // =========================================================================
    // COUNTDOWN & INIT
    // =========================================================================

    public BedwarsGame(MinecraftServer server, List<ServerPlayer> players) {
        this.server  = server;
        BedwarsGame.players = new ArrayList<>(players);
    }

    public void startCountdown() {
        countdownActive      = true;
        countdownSecondsLeft = 10;
        gameTicksElapsed     = 0;

        ServerLevel level = server.overworld();

        // Wipe non-player entities around the arena
        clearAllNonPlayerEntities();

        // Load random map
        String randomMapFile = getRandomMapFileName();
        loadMapConfig(randomMapFile);

        // 1. Clear the map area
        BlockPos structureOrigin = new BlockPos(
            currentMapConfig.spawnStructurePos.get(0),
            currentMapConfig.spawnStructurePos.get(1),
            currentMapConfig.spawnStructurePos.get(2)
        );
        int replaced = clearMapArea(level, structureOrigin);
        // also clear lobby area
        replaced += clearRegion(level, new BlockPos(0, 150, 0), 32);
        LOGGER.info("Cleared map area: {} blocks replaced with air.", replaced);

        // 2. Place map structure
        loadNBTStructure(level, structureOrigin, currentMapConfig.structurePath, false);

        // 3. Place the spawn lobby structure
        loadNBTStructure(level, new BlockPos(-12, 150, -12), "data/hypixelmod/structures/spawn structure.nbt", true);

        // Lock game rules
        GameRules rules = level.getGameRules();
        rules.set(GameRules.SPAWN_MOBS,                  false, server);
        rules.set(GameRules.ADVANCE_TIME,                false, server);
        rules.set(GameRules.ADVANCE_WEATHER,             false, server);
        rules.set(GameRules.SHOW_ADVANCEMENT_MESSAGES,   false, server);
        rules.set(GameRules.NATURAL_HEALTH_REGENERATION, false, server);

        // Move players to the lobby
        players = new ArrayList<>(server.getPlayerList().getPlayers());
        for (ServerPlayer player : players) {
            player.getInventory().clearContent();
            try { player.getEnderChestInventory().clearContent(); } catch (Throwable ignored) {}
            player.setGameMode(GameType.ADVENTURE);
            player.setInvulnerable(true);
            player.teleportTo(level, 0, 154, 0, Set.of(), 0, 0, false);
            player.sendSystemMessage(Component.literal("§eRandom Map Selected: " + currentMapConfig.mapName + "! Game starts in 10 seconds!"));
        }
    }

    private void loadMapConfig(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            fileName = "airshow.json";
        }
        try {
            InputStream is = getClass().getClassLoader().getResourceAsStream("data/hypixelmod/maps/" + fileName);
            if (is == null) {
                LOGGER.error("Map config file not found: {}. Defaulting to airshow.json", fileName);
                if (!fileName.equals("airshow.json")) loadMapConfig("airshow.json");
                return;
            }
            Gson gson = new Gson();
            currentMapConfig = gson.fromJson(new InputStreamReader(is), MapConfig.class);
            is.close();

            // Load Diamond Resource Targets
            diamondGenTargets.clear();
            for (List<Integer> coords : currentMapConfig.diamondGenTargets) {
                diamondGenTargets.add(new BlockPos(coords.get(0), coords.get(1), coords.get(2)));
            }

            // Load Emerald Resource Targets
            emeraldGenTargets.clear();
            for (List<Integer> coords : currentMapConfig.emeraldGenTargets) {
                emeraldGenTargets.add(new BlockPos(coords.get(0), coords.get(1), coords.get(2)));
            }

            LOGGER.info("Successfully loaded configuration for map: {}", currentMapConfig.mapName);
        } catch (Exception e) {
            LOGGER.error("Failed to parse map JSON config: {}", fileName, e);
        }
    }


    private void loadNBTStructure(ServerLevel level, BlockPos center, String resourcePath, boolean isSpawnLobby) {
        try {
            InputStream is = getClass().getClassLoader().getResourceAsStream(resourcePath);
            if (is == null) {
                LOGGER.error("Structure file not found in mod resources: {}", resourcePath);
                return;
            }

            CompoundTag nbt = NbtIo.readCompressed(is, NbtAccounter.unlimitedHeap());
            is.close();

            StructureTemplate template = new StructureTemplate();
            template.load(level.registryAccess().lookupOrThrow(Registries.BLOCK), nbt);

            // Force chunk load
            level.getChunk(center.getX() >> 4, center.getZ() >> 4);

            StructurePlaceSettings settings = new StructurePlaceSettings();

            // Place with flag 2 (send to clients, no neighbour updates)
            template.placeInWorld(level, center, center, settings, level.getRandom(), 2);

            if (isSpawnLobby) {
                // Register every block position of the lobby structure
                Vec3i size = template.getSize();
                for (int x = 0; x < size.getX(); x++) {
                    for (int y = 0; y < size.getY(); y++) {
                        for (int z = 0; z < size.getZ(); z++) {
                            spawnStructureBlocks.add(center.offset(x, y, z));
                        }
                    }
                }
            }

            LOGGER.info("Successfully placed structure {} at {}", resourcePath, center);

        } catch (Exception e) {
            LOGGER.error("Failed to load structure: " + resourcePath, e);
        }
    }

    // =========================================================================
    // BEDS
    // =========================================================================

    private final Map<BlockPos, TeamColor> bedPositionMap = new HashMap<>();

    public void registerBed(TeamColor team, BlockPos headPos, BlockPos footPos) {
        cachedBeds.put(team, headPos);
        teamBasePositions.put(team, headPos);
        bedPositionMap.put(headPos, team);
        bedPositionMap.put(footPos, team);
    }

    public TeamColor getTeamFromBedPos(BlockPos pos) {
        return bedPositionMap.get(pos);
    }

    public TeamColor getTeamForBed(BlockPos pos) {
        TeamColor t = bedPositionMap.get(pos);
        if (t != null) return t;
        for (Map.Entry<TeamColor, BlockPos> e : cachedBeds.entrySet()) {
            BlockPos head = e.getValue();
            if (head.closerThan(pos, 2.0)) return e.getKey();
        }
        return null;
    }

    // =========================================================================
    // PLAYER NAME
    // =========================================================================

    public void updatePlayerName(ServerPlayer player) {
        if (!started) {
            player.setCustomName(Component.literal("§7" + player.getName().getString()));
            player.setCustomNameVisible(true);
            return;
        }
        TeamColor team = playerTeams.get(player);
        if (team != null) {
            player.setCustomName(Component.literal(team.getColoredName() + " " + player.getName().getString()));
            player.setCustomNameVisible(true);
        }
    }

    // =========================================================================
    // CLEANUP — entity clearing & map restoration
    // =========================================================================

    /** Discards every non-player entity in a huge box around the arena. */
    private void clearArenaEntities(ServerLevel level) {
        AABB area = new AABB(-200, -16, -200, 200, 256, 200);
        for (Entity entity : level.getEntitiesOfClass(Entity.class, area, e -> !(e instanceof ServerPlayer))) {
            entity.discard();
        }
    }

    private void clearAllNonPlayerEntities() {
        clearArenaEntities(server.overworld());
    }

    /**
     * Restores blocks to air in a cubicle area around a specific center.
     */
    private int clearRegion(ServerLevel level, BlockPos center, int radius) {
        int removed  = 0;
        BlockState air = Blocks.AIR.defaultBlockState();

        int minX = center.getX() - radius;
        int maxX = center.getX() + radius;
        int minZ = center.getZ() - radius;
        int maxZ = center.getZ() + radius;
        int minY = center.getY() - 20;
        int maxY = center.getY() + 100;

        for (BlockPos pos : new ArrayList<>(placedBlocks)) {
            if (!level.getBlockState(pos).isAir()) {
                level.setBlock(pos, air, 2);
                removed++;
            }
        }
        placedBlocks.clear();

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                if (!level.hasChunk(x >> 4, z >> 4)) continue;
                for (int y = minY; y <= maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.getBlockState(pos).isAir()) {
                        level.setBlock(pos, air, 2);
                        removed++;
                    }
                }
            }
        }
        return removed;
    }

    private int clearMapArea(ServerLevel level, BlockPos origin) {
        int removed  = 0;
        BlockState air = Blocks.AIR.defaultBlockState();

        int minX = origin.getX() - 16;
        int maxX = origin.getX() + 240;
        int minZ = origin.getZ() - 16;
        int maxZ = origin.getZ() + 240;
        int minY = origin.getY() - 20;
        int maxY = origin.getY() + 100;

        // Clear tracked blocks
        for (BlockPos pos : new ArrayList<>(placedBlocks)) {
            if (!level.getBlockState(pos).isAir()) {
                level.setBlock(pos, air, 2);
                removed++;
            }
        }
        placedBlocks.clear();

        // Clear entire X/Z footprint
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                if (!level.hasChunk(x >> 4, z >> 4)) continue;
                for (int y = minY; y <= maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.getBlockState(pos).isAir()) {
                        level.setBlock(pos, air, 2);
                        removed++;
                    }
                }
            }
        }
        return removed;
    }

    private void respawnBotAtBase(BedwarsBot bot, TeamColor team) {
        BlockPos bedPos = cachedBeds.get(team);
        BedwarsBotAI ai = botAIs.get(bot);
        if (ai != null) ai.onRespawned();

        if (bedPos == null) {
            bedPos = teamBasePositions.get(team);
        }

        if (bedPos == null) {
            // Absolute fallback
            bot.setHealth(bot.getMaxHealth());
            bot.setGameMode(GameType.SURVIVAL);
            return;
        }

        BlockPos offset = getTeamSpawnOffset(team);
        
        int ox = (offset != null) ? offset.getX() : 0;
        int oy = (offset != null) ? offset.getY() : 1;
        int oz = (offset != null) ? offset.getZ() : 0;

        double x = bedPos.getX() + ox + 0.5;
        double y = bedPos.getY() + oy;
        double z = bedPos.getZ() + oz + 0.5;

        // Calculate yaw pointing toward the bed
        double dx = (bedPos.getX() + 0.5) - x;
        double dz = (bedPos.getZ() + 0.5) - z;
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));

        bot.setGameMode(GameType.SURVIVAL);
        bot.setInvisible(false); // Ensure visible on respawn
        bot.setHealth(bot.getMaxHealth());
        bot.getFoodData().setFoodLevel(20);
        bot.getFoodData().setSaturation(20.0f);
        bot.setDeltaMovement(0, 0, 0);
        bot.snapTo(x, y, z, yaw, 0.0f);
        bot.setYHeadRot(yaw);
        bot.setYBodyRot(yaw);

        // RE-GIVE KIT & EQUIPMENT
        BedwarsBot.giveStarterKit(bot, team);
        BedwarsBot.syncEquipment(server, bot);
    }

    // =========================================================================
    // TICK
    // =========================================================================

    public void onServerTick() {
        if (countdownActive) {
            if (gameTicksElapsed % 20 == 0) {
                if (countdownSecondsLeft <= 0) {
                    countdownActive = false;
                    startGame();
                } else {
                    broadcast("§cGame starting in " + countdownSecondsLeft + " seconds...");
                    updateWaitingSidebar();
                    countdownSecondsLeft--;
                }
            }
            gameTicksElapsed++;
            return;
        }

        if (!started) return;

        gameTicksElapsed++;

        tickTNTs();
        tickBedbugs();
        tickProtectors();
        tickBedrockNaturalRegeneration();
        preventVanillaRegeneration();

        if (gameTicksElapsed % 1 == 0) {
            applyInfiniteSaturation();
        }

        // DEBUG: Log bot count + position every 2 seconds
        if (gameTicksElapsed % 40 == 0 && !bots.isEmpty()) {
            LOGGER.info("AI bots={} firstPos={}", bots.size(), bots.get(0).position());
        }

        // 1-Second Tick Hooks
        if (gameTicksElapsed % 20 == 0) {
            tickRespawnQueue();
            tickBotRespawnQueue();

            updateHologramCountdowns();

            tickSecondLogic();
        }

        // Fall void check for bots
        for (BedwarsBot bot : new ArrayList<>(BedwarsGame.bots)) {
            if (!bot.isSpectator() && bot.isAlive() && bot.getY() <= 0.0) {
                onBotVoid(bot);
            }
        }

        // Bot AI Tick
        for (BedwarsBot bot : new ArrayList<>(BedwarsGame.bots)) {
            BedwarsBotAI ai = botAIs.get(bot);
            if (ai != null) ai.tick(this, server.overworld());
        }

        if (gameTicksElapsed % 60 == 0) {
            spawnResource(Items.IRON_INGOT, 3);
        }
        if (gameTicksElapsed % 200 == 0) {
            spawnResource(Items.GOLD_INGOT, 1);
        }

        if (diamondSpawnCooldownTicks <= 0) {
            dropDiamonds();
            resetDiamondCooldown();
        } else {
            diamondSpawnCooldownTicks--;
        }

        if (emeraldSpawnCooldownTicks <= 0) {
            dropEmeralds();
            resetEmeraldCooldown();
        } else {
            emeraldSpawnCooldownTicks--;
        }

        // Item Tiers
        if (gameTicksElapsed == 6000) upgradeDiamondTier();
        if (gameTicksElapsed == 12000) upgradeEmeraldTier();
        if (gameTicksElapsed == 18000) upgradeDiamondTier3();

        // 20 Minute Auto Bed Destruction (24000 ticks)
        if (gameTicksElapsed == 24000) {
            breakAllBeds(players.getFirst().level());
        }

        // Animation
        currentAnimationYaw = (currentAnimationYaw + 4.5f) % 360f;
        for (ArmorStand head : spinningHeads) {
            if (head != null && head.isAlive()) {
                head.setHeadPose(new Rotations(0F, currentAnimationYaw, 0F));
            }
        }

        // Bridge Egg
        tickBridgeEggs();
    }

    // =========================================================================
    // MOB HANDLING
    // =========================================================================

    public static final List<Mob> botMobs = new ArrayList<>();
}
