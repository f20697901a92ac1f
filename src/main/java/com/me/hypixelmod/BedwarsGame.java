/*
 * Runs one Bedwars match: it loads a random map JSON, clears and rebuilds the arena from NBT
 * structures, counts down ten seconds, assigns teams, fills unclaimed beds with bots, then each
 * tick drives generators, respawns, traps, utility items and sidebars until one team remains.
 * Match state such as players, playerTeams, cachedBeds, placedBlocks and the started flag is
 * static, so the nested shop, upgrade, forge and trap classes share it without an instance.
 * Callers build the game, call startCountdown, then call onServerTick every tick; the tick starts
 * the game itself. Victory schedules HypixelMod.clearGame; draws and resets go through endGame.
 */
package com.me.hypixelmod;

import com.google.gson.Gson;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.Rotations;
import net.minecraft.core.Vec3i;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.FixedFormat;
import net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetScorePacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEgg;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ScoreAccess;
import net.minecraft.world.scores.ScoreHolder;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instance fields belong to the current match, while the static maps and flags are shared with the
 * nested static classes and outlive any one instance. For that reason startCountdown and startGame
 * reset most of them explicitly before they are reused.
 */
public class BedwarsGame {

    // ── Bot entity registry ───────────────────────────────────────────────────
    public static final List<BedwarsBot> bots = new ArrayList<>();
    // ── Bot AI registry ───────────────────────────────────────────────────────────
    private final Map<BedwarsBot, BedwarsBotAI> botAIs = new HashMap<>();
    // ── Bedbug entity — a silverfish with a limited lifetime ────
    private class Bedbug {
        /**
         * The silverfish that fights for team. A null silverfish makes isExpired report true, so
         * such a wrapper is pruned on the next pass and never retargets.
         */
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
            // The countdown runs before the alive check, so a dead or missing silverfish still
            // ages. isExpired reports it either way, and tickBedbugs drops it on its next pass.
            lifeTicks--;
            if (silverfish == null || !silverfish.isAlive()) return;
            // When the life runs out the entity is removed from the world here. The wrapper itself
            // stays in activeBedbugs until tickBedbugs prunes expired bugs at the start of the
            // following tick.
            if (lifeTicks <= 0) {
                silverfish.discard();
                return;
            }
            // The target is chosen again every tick, so the bug switches to whichever enemy is
            // nearest within 16 blocks. When no enemy is in range the target becomes null and the
            // bug stops chasing.
            silverfish.setTarget(findNearestEnemy(silverfish, team));
        }

        /**
         * tickBedbugs calls this through removeIf before ticking, so an expired bug is never
         * ticked again.
         */
        boolean isExpired() {
            return lifeTicks <= 0 || silverfish == null || !silverfish.isAlive();
        }
    }

    // ── Team protector — an Iron Golem guarding a team ──
    private class TeamProtector {
        /**
         * Unlike a bedbug, a protector has no lifetime. It stays in teamProtectors until its golem
         * dies or is removed, which tickProtectors checks each tick.
         */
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
            // Retargets every tick to the nearest enemy within 16 blocks. A null result clears the
            // golem's target, so it stops chasing once everyone has left that range.
            golem.setTarget(findNearestEnemy(golem, team));
        }
    }

    // ── Map Configuration ─────────────────────────────────────────────────────
    private static MapConfig currentMapConfig;

    // ── Resource Generator Targets ────────────────────────────────────────────
    private final List<BlockPos> diamondGenTargets = new ArrayList<>();
    /**
     * Both generator lists are filled by loadMapConfig from the map JSON, one BlockPos per
     * three-number entry. They drive the diamond and emerald drops, the hologram stands above each
     * generator and the nearest-generator lookups used by bots.
     */
    private final List<BlockPos> emeraldGenTargets = new ArrayList<>();

    // ── Logger & server ───────────────────────────────────────────────────────
    private static final Logger LOGGER = LoggerFactory.getLogger(BedwarsGame.class);
    /**
     * The server given to the constructor. Every instance method that needs the world uses its
     * overworld.
     */
    private final MinecraftServer server;
    /**
     * Static so that static helpers and nested classes can reach it. The constructor,
     * startCountdown and updateWaitingSidebar each replace it with a fresh copy of the player
     * list. broadcast, the sidebars and natural regeneration all iterate it.
     */
    public static List<ServerPlayer> players     = new ArrayList<>();
    /**
     * Maps each participant, bots included, to a team; the keys are the ServerPlayer objects
     * themselves. assignTeams fills the human entries and spawnBotsOnUnclaimedBeds fills the bot
     * entries.
     */
    static final  Map<ServerPlayer, TeamColor> playerTeams = new HashMap<>();

    // ── Bed & block tracking ──────────────────────────────────────────────────
    private static final Map<TeamColor, BlockPos> cachedBeds   = new HashMap<>();
    /**
     * Positions of blocks placed during the match, both by players (through onBlockPlaced or
     * markPlacedBlock) and by bridge eggs. The map-clearing routines turn each one to air and then
     * empty the set. The collapse trap only removes blocks found here.
     */
    static final Set<BlockPos> placedBlocks = new HashSet<>();
    /**
     * Every position inside the lobby template's bounding box, recorded by loadNBTStructure.
     * startGame uses it to turn the whole lobby back into air without scanning.
     */
    private final Set<BlockPos> spawnStructureBlocks = new HashSet<>();

    // ── Team Upgrades tracking ────────────────────────────────────────────────
    private static final Map<TeamColor, TeamUpgradeState> teamUpgrades = new HashMap<>();
    /**
     * Creates an empty state the first time a team is asked for, so callers always get a usable
     * object. startGame clears the backing map, which resets every team's upgrades for the new
     * match.
     */
    public static TeamUpgradeState getTeamUpgrades(TeamColor team) {
        return teamUpgrades.computeIfAbsent(team, k -> new TeamUpgradeState());
    }
    /**
     * Starts equal to each team's bed head position, set in registerBed. Unlike cachedBeds, it
     * keeps the entry when the bed is destroyed. Resource generators, forge drops, trap triggering
     * and respawn fallbacks read it, so they keep working for teams that have lost their bed.
     */
    public static final Map<TeamColor, BlockPos>  teamBasePositions = new HashMap<>();
    // ── Game Mode ──────────────────────────────────────────
    public static String currentGameMode = "Solo";

    // ── Spinning heads ────────────────────────────────────────────────────────
    private final List<ArmorStand> spinningHeads  = new ArrayList<>();
    /**
     * Title stands show the tier text. updateHologramStaticTitles finds them again by the word
     * Diamond or Emerald in their current name.
     */
    private final List<ArmorStand> titleHolograms = new ArrayList<>();

    // ── Timer holograms ──────────────────────────────────────────
    private final List<ArmorStand> timerHolograms = new ArrayList<>();

    /**
     * Each list holds short-lived helpers. onServerTick advances them once per game tick and
     * prunes each one when it finishes.
     */
    private final List<BridgeEgg> activeBridgeEggs = new ArrayList<>();
    private final List<TNTExplosion> activeTNTs = new ArrayList<>();
    private final List<Bedbug> activeBedbugs = new ArrayList<>();
    private final List<TeamProtector> teamProtectors = new ArrayList<>();

    // ── Game state ────────────────────────────────────────────────────────────
    private boolean countdownActive = false;
    /**
     * Set by startGame and cleared by triggerVictoryTeam, triggerVictoryPlayer and endGame. Most
     * tick logic and every win check do nothing while it is false.
     */
    private static boolean started     = false;
    // Guard against broadcasting game-over / resetting twice
    private static boolean isGameOver  = false;
    private static boolean tickHandlersRegistered = false; // server tick listeners can't be removed: one set serves every game
    // ── Map Registry ──────────────────────────────────────────────────────────
    public static String currentMapName = "Airshow";
    // ── Player objectives ─────────────────────────────────────────────────────
    private static final Map<UUID, String> playerObjectives = new HashMap<>();
    // ── Teams ────────────────────────────────────────────────────────────
    public  static final Map<TeamColor, Long> emptyBedTimers = new HashMap<>();
    /**
     * Kill counters keyed by UUID. A kill goes to finalKillsMap when the victim's team had no bed
     * at the moment of death, and to killsMap otherwise. Bots also get entries when they are the
     * killer.
     */
    public  static Map<UUID, Integer> killsMap      = new HashMap<>();
    public  static Map<UUID, Integer> finalKillsMap = new HashMap<>();
    /**
     * Captured in startGame so that the static victory and draw code can reach the server without
     * an instance.
     */
    private static MinecraftServer staticServer;
    /**
     * Resource names under data/hypixelmod/maps/ that getRandomMapFileName picks from.
     */
    private final String[] availableMaps = {"airshow.json", "cascade.json", "toro.json", "waterfall.json"};

    private String getRandomMapFileName() {
        // Guards Random.nextInt, which throws for a bound of zero.
        if (availableMaps.length == 0) {
            return "airshow.json";
        }
        // Example: with four names, nextInt(4) returns 0 to 3, so each map has a one-in-four
        // chance.
        int randomIndex = new Random().nextInt(availableMaps.length);
        return availableMaps[randomIndex];
    }

    /**
     * Human players waiting to respawn, mapped to the seconds left. onPlayerDeadlyDamage puts 5,
     * and tickRespawnQueue counts down once per second.
     */
    private final Map<ServerPlayer, Integer> respawnQueue = new HashMap<>();

    /**
     * ticks is the fuse length in game ticks. When it reaches zero, the block at pos is replaced
     * with air and an explosion goes off there.
     */
    public void startTNTExplosion(BlockPos pos, int ticks) { activeTNTs.add(new TNTExplosion(pos, ticks)); }
    private void tickTNTs() {
        // Pruning happens before ticking, so an entry that reached zero on the last call is
        // dropped without being ticked again. Trace with ticks 1: this call ticks it to 0 and it
        // explodes; the next call removes it, so it explodes exactly once.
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

        /**
         * Counts down once per game tick. Only the tick that reaches zero acts, because isExploded
         * then lets tickTNTs drop the entry.
         */
        void tick() {
            ticksLeft--;
            if (ticksLeft <= 0) {
                ServerLevel level = BedwarsGame.this.server.overworld();
                // The TNT block is cleared first so the explosion starts from the now-empty
                // position. Flag 3 updates neighbours and sends the change to clients.
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                // Power 4 with BLOCK interaction breaks terrain. The null source means no entity
                // is credited.
                level.explode(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 4.0f,
                        Level.ExplosionInteraction.BLOCK);
            }
        }

        boolean isExploded() {
            return ticksLeft <= 0;
        }
    }

    /**
     * Counts ticks during the countdown, then startGame resets it to zero and it counts game
     * ticks. The every-N-tick schedules, the timed tier upgrades and the automatic bed destruction
     * all read it.
     */
    private int gameTicksElapsed = 0;
    private int countdownSecondsLeft = 10;
    /**
     * Ticks left before the next diamond and emerald drops. resetDiamondCooldown and
     * resetEmeraldCooldown set them from the current tier, and they are decremented once per game
     * tick.
     */
    private int diamondSpawnCooldownTicks = 0;
    private int emeraldSpawnCooldownTicks = 0;
    /**
     * Shared yaw in degrees for every spinning generator head, advanced by 4.5 degrees per tick.
     */
    private float currentAnimationYaw = 0.0f;

    // ── Generator Tiers ────────────────────────────────────────────────────────
    private int diamondTier = 1;
    /**
     * Both tiers start at 1 and are raised by the timed upgrades in onServerTick or by the force
     * methods. The tier selects the cooldown length and the hologram title.
     */
    private int emeraldTier = 1;

    // =========================================================================
    // TEAM OFFSETS
    // =========================================================================

    public BlockPos getTeamSpawnOffset(TeamColor team) {
        // Tries the team's upper-case name, its lower-case name, then RED and red; an entry counts
        // only when it holds at least three numbers. The offset is rotated only when the config
        // has no key at all for the team. Example: with only RED [3, 0, -2] configured, AQUA gets
        // (-3, 0, 2). With no usable entry it returns BlockPos.ZERO, never null. currentMapConfig
        // must already be loaded.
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
            if (team != TeamColor.RED && !currentMapConfig.teamSpawnOffsets.containsKey(team.name()) && !currentMapConfig.teamSpawnOffsets.containsKey(team.name().toLowerCase())) {
                return rotateOffsetForTeam(baseOffset, team);
            }
            return baseOffset;
        }
        return BlockPos.ZERO; // Safe fallback
    }

    /**
     * Same lookup and rotation as getTeamSpawnOffset, but over teamGenOffsets. It is static so the
     * forge tick handler can call it. spawnResource uses only the X and Z of the result, while the
     * forge adds all three components to the base position.
     */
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
            if (team != TeamColor.RED && !currentMapConfig.teamGenOffsets.containsKey(team.name()) && !currentMapConfig.teamGenOffsets.containsKey(team.name().toLowerCase())) {
                return rotateOffsetForTeam(baseOffset, team);
            }
            return baseOffset;
        }
        return BlockPos.ZERO; // Safe fallback
    }

    // =========================================================================
    // COUNTDOWN & INIT
    // =========================================================================

    public BedwarsGame(MinecraftServer server, List<ServerPlayer> players) {
        // The list is copied into the static players field, so later changes to the caller's list
        // are not seen. startCountdown replaces it again with the online players.
        this.server  = server;
        BedwarsGame.players = new ArrayList<>(players);
    }

    /**
     * Prepares the arena and the lobby, then arms the countdown that onServerTick runs. The map
     * config must be loaded before the clear and placement steps, because they read
     * spawnStructurePos and structurePath from it. The lobby is placed after the clear so that
     * clearRegion does not erase it.
     */
    public void startCountdown() {
        // Ten one-second steps starting at gameTicksElapsed 0. onServerTick announces 10 down to
        // 1, then starts the game on the eleventh step, 200 ticks later.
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
        // Returns how many non-air blocks became air. It also turns every tracked placed block to
        // air first.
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
        // The rules are set on the overworld: no natural mob spawning, frozen time and weather, no
        // advancement messages and no vanilla health regeneration. Healing therefore comes only
        // from handleBedrockRegen, effects and team upgrades.
        rules.set(GameRules.SPAWN_MOBS,                  false, server);
        rules.set(GameRules.ADVANCE_TIME,                false, server);
        rules.set(GameRules.ADVANCE_WEATHER,             false, server);
        rules.set(GameRules.SHOW_ADVANCEMENT_MESSAGES,   false, server);
        rules.set(GameRules.NATURAL_HEALTH_REGENERATION, false, server);

        // Move players to the lobby
        players = new ArrayList<>(server.getPlayerList().getPlayers());
        // Each online player is wiped and parked in the lobby in Adventure mode and made
        // invulnerable. Nothing can be broken or damaged until startGame switches them to
        // Survival.
        for (ServerPlayer player : players) {
            player.getInventory().clearContent();
            // Ender chest clearing is wrapped so that a failure there does not stop the rest of
            // this player's lobby setup.
            try { player.getEnderChestInventory().clearContent(); } catch (Throwable ignored) {}
            player.setGameMode(GameType.ADVENTURE);
            player.setInvulnerable(true);
            // A point inside the region cleared around (0, 150, 0), where the lobby structure was
            // just placed.
            player.teleportTo(level, 0, 154, 0, Set.of(), 0, 0, false);
            player.sendSystemMessage(Component.literal("§eRandom Map Selected: " + currentMapConfig.mapName + "! Game starts in 10 seconds!"));
        }
    }

    /**
     * Parses a map JSON from the mod's resources into currentMapConfig with Gson, then rebuilds
     * both generator lists. A missing file falls back to airshow.json once; if airshow.json is
     * itself missing, the method only logs. If Gson throws, currentMapConfig and the generator
     * lists keep what they held before.
     */
    private void loadMapConfig(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            fileName = "airshow.json";
        }
        try {
            InputStream is = getClass().getClassLoader().getResourceAsStream("data/hypixelmod/maps/" + fileName);
            if (is == null) {
                LOGGER.error("Map config file not found: {}. Defaulting to airshow.json", fileName);
                // The equality check stops the recursion when the default file is the one that is
                // missing.
                if (!fileName.equals("airshow.json")) loadMapConfig("airshow.json");
                return;
            }
            Gson gson = new Gson();
            currentMapConfig = gson.fromJson(new InputStreamReader(is), MapConfig.class);
            is.close();

            // Load Diamond Resource Targets
            diamondGenTargets.clear();
            // Each coordinate list is read as x, y, z, so every entry needs three numbers.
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


    /**
     * Reads a gzip-compressed NBT structure from the mod's resources and places it with its origin
     * at center. Errors are logged and swallowed, so a missing or broken file leaves that area
     * empty without stopping the countdown.
     */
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
            // The block registry lookup is needed to resolve the block names stored in the
            // template's palette.
            template.load(level.registryAccess().lookupOrThrow(Registries.BLOCK), nbt);

            // Force chunk load
            level.getChunk(center.getX() >> 4, center.getZ() >> 4);

            StructurePlaceSettings settings = new StructurePlaceSettings();

            // Place with flag 2 (send to clients, no neighbour updates)
            template.placeInWorld(level, center, center, settings, level.getRandom(), 2);

            // Every position in the template's bounding box is recorded, air included, so
            // startGame can erase the lobby without scanning. Example: a 25 by 10 by 25 template
            // records 6250 positions.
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

    /**
     * Records both bed halves, so either block resolves to the team through getTeamFromBedPos. The
     * head position also becomes the team's base. findAndCacheBeds calls this once for each head
     * it finds.
     */
    public void registerBed(TeamColor team, BlockPos headPos, BlockPos footPos) {
        cachedBeds.put(team, headPos);
        teamBasePositions.put(team, headPos);
        bedPositionMap.put(headPos, team);
        bedPositionMap.put(footPos, team);
    }

    public TeamColor getTeamFromBedPos(BlockPos pos) {
        return bedPositionMap.get(pos);
    }

    /**
     * Tries an exact lookup first. Otherwise, any cached bed head strictly closer than 2 blocks
     * claims the position. Example: a block diagonal to a head (distance about 1.41) matches,
     * while one two blocks straight away does not. Returns null when nothing matches.
     */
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
        // Before the game starts everyone gets a grey name; afterwards the name takes the team's
        // coloured prefix. A player with no team in a started game keeps whatever name they had.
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
        // The box spans x and z from -200 to 200 and y from -16 to 256 around the world origin.
        // ServerPlayer entities, bots included, are kept.
        AABB area = new AABB(-200, -16, -200, 200, 256, 200);
        for (Entity entity : level.getEntitiesOfClass(Entity.class, area, e -> !(e instanceof ServerPlayer))) {
            entity.discard();
        }
    }

    /**
     * Runs the arena entity wipe on the overworld before a new map is loaded.
     */
    private void clearAllNonPlayerEntities() {
        clearArenaEntities(server.overworld());
    }

    /**
     * Restores blocks to air in a cubicle area around a specific center.
     */
    private int clearRegion(ServerLevel level, BlockPos center, int radius) {
        // First turns to air every tracked placed block, wherever it is. Then it clears every
        // non-air block in a box reaching radius blocks from center in X and Z, and from 20 below
        // to 100 above it. Flag 2 sends changes to clients without neighbour updates. Example:
        // radius 32 around (0, 150, 0) covers x and z from -32 to 32 and y from 130 to 250.
        int removed  = 0;
        BlockState air = Blocks.AIR.defaultBlockState();

        int minX = center.getX() - radius;
        int maxX = center.getX() + radius;
        int minZ = center.getZ() - radius;
        int maxZ = center.getZ() + radius;
        int minY = center.getY() - 20;
        int maxY = center.getY() + 100;

        // Iterating a copy lets placedBlocks be cleared afterwards. Only blocks that are not
        // already air are counted.
        for (BlockPos pos : new ArrayList<>(placedBlocks)) {
            if (!level.getBlockState(pos).isAir()) {
                level.setBlock(pos, air, 2);
                removed++;
            }
        }
        placedBlocks.clear();

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // hasChunk avoids loading chunks just to clear them, so blocks in unloaded columns
                // are left as they are.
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

    /**
     * Same sweep as clearRegion, but over the map footprint: from 16 blocks before the structure
     * origin to 240 after it in X and Z, and from 20 below to 100 above it. The bounds match what
     * findAndCacheBeds scans, since a template with default settings extends from its origin
     * toward positive X and Z. Example: origin (0, 60, 0) clears x and z from -16 to 240 and y
     * from 40 to 160.
     */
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

    /**
     * Puts a waiting bot back into play at its team's spawn point beside the bed, or beside the
     * remembered base when the bed is gone. The AI is notified through onRespawned before anything
     * else. With neither position known, the bot is only healed and set to Survival where it
     * stands.
     */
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

        // getTeamSpawnOffset returns ZERO rather than null when nothing is configured.
        BlockPos offset = getTeamSpawnOffset(team);
        
        int ox = (offset != null) ? offset.getX() : 0;
        int oy = (offset != null) ? offset.getY() : 1;
        int oz = (offset != null) ? offset.getZ() : 0;

        // The half-block offsets centre the bot on its block.
        double x = bedPos.getX() + ox + 0.5;
        double y = bedPos.getY() + oy;
        double z = bedPos.getZ() + oz + 0.5;

        // Calculate yaw pointing toward the bed
        double dx = (bedPos.getX() + 0.5) - x;
        double dz = (bedPos.getZ() + 0.5) - z;
        // atan2(-dx, dz) turns the direction back toward the bed into Minecraft yaw, where 0 faces
        // +Z and 90 faces -X. Example: offset (3, 0, 0) gives dx -3 and dz 0, so yaw is 90 and the
        // bot faces -X toward the bed.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));

        // Undoes the spectator state that onBotVoid and handleBotDeath set while the bot waits.
        bot.setGameMode(GameType.SURVIVAL);
        bot.setInvisible(false); // Ensure visible on respawn
        bot.setHealth(bot.getMaxHealth());
        bot.getFoodData().setFoodLevel(20);
        bot.getFoodData().setSaturation(20.0f);
        bot.setDeltaMovement(0, 0, 0);
        // snapTo sets position and rotation together, and head and body yaw are then set to the
        // same value.
        bot.snapTo(x, y, z, yaw, 0.0f);
        bot.setYHeadRot(yaw);
        bot.setYBodyRot(yaw);

        // RE-GIVE KIT & EQUIPMENT
        BedwarsBot.giveStarterKit(bot, team);
        // Sends the bot's new equipment to clients after the kit has been given.
        BedwarsBot.syncEquipment(server, bot);
    }

    // =========================================================================
    // TICK
    // =========================================================================

    public void onServerTick() {
        // Two phases share gameTicksElapsed. During the countdown the method acts once every 20
        // ticks and returns early. Once started, each tick runs in this order: TNT, bedbugs,
        // golems, regeneration and saturation; then, once per second, the respawn queues,
        // holograms and tickSecondLogic; then void checks, bot AI, resources, the tier schedule,
        // spinning heads and bridge eggs.
        if (countdownActive) {
            // Trace: ticks 0, 20, ..., 180 announce 10 down to 1. At tick 200 the count is 0, so
            // startGame runs. startGame resets gameTicksElapsed to 0, and this branch still adds
            // one before returning, so play starts from 1.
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

        // Nothing else runs before startGame, or after a victory or endGame has cleared started.
        if (!started) return;

        gameTicksElapsed++;

        tickTNTs();
        tickBedbugs();
        tickProtectors();
        tickBedrockNaturalRegeneration();
        preventVanillaRegeneration();

        applyInfiniteSaturation();

        // DEBUG: Log bot count + position every 2 seconds
        if (gameTicksElapsed % 40 == 0 && !bots.isEmpty()) {
            LOGGER.info("AI bots={} firstPos={}", bots.size(), bots.get(0).position());
        }

        // 1-Second Tick Hooks
        if (gameTicksElapsed % 20 == 0) {
            // Respawn timers count in seconds, so both queues are ticked exactly once per 20 game
            // ticks.
            tickRespawnQueue();
            tickBotRespawnQueue();

            updateHologramCountdowns();

            tickSecondLogic();
        }

        // Fall void check for bots
        for (BedwarsBot bot : new ArrayList<>(BedwarsGame.bots)) {
            // A bot at or below y 0 counts as fallen into the void. Spectators are skipped so that
            // a bot already waiting to respawn is not handled twice. The loop runs over a copy of
            // bots so that onBotVoid can remove the bot from the list.
            if (!bot.isSpectator() && bot.isAlive() && bot.getY() <= 0.0) {
                onBotVoid(bot);
            }
        }

        // Bot AI Tick
        for (BedwarsBot bot : new ArrayList<>(BedwarsGame.bots)) {
            // A copy is iterated so that changes to bots during an AI tick do not disturb the
            // loop. Bots without an AI entry are skipped.
            BedwarsBotAI ai = botAIs.get(bot);
            if (ai != null) ai.tick(this, server.overworld());
        }

        // Every 60 ticks (3 s) each team base gets 3 iron, and every 200 ticks (10 s) it gets one
        // gold.
        if (gameTicksElapsed % 60 == 0) {
            spawnResource(Items.IRON_INGOT, 3);
        }
        if (gameTicksElapsed % 200 == 0) {
            spawnResource(Items.GOLD_INGOT, 1);
        }

        // A drop happens once the cooldown has run out, after which the cooldown is refilled from
        // the current tier. Example at tier 1: startGame sets 600, it counts down to 0, and the
        // drop comes on the following tick, so drops are 601 ticks apart.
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
        // The tier schedule in ticks: diamond tier 2 at 6000 (5 min), emerald tier 2 at 12000 (10
        // min) and diamond tier 3 at 18000 (15 min). Each fires once, because gameTicksElapsed
        // passes each value only once.
        if (gameTicksElapsed == 12000) upgradeEmeraldTier();
        if (gameTicksElapsed == 18000) upgradeDiamondTier3();

        // 20 Minute Auto Bed Destruction (24000 ticks)
        if (gameTicksElapsed == 24000) {
            // At tick 24000, 20 minutes in, every remaining bed is destroyed. The level is taken
            // from the first entry of players.
            breakAllBeds(players.getFirst().level());
        }

        // Animation
        currentAnimationYaw = (currentAnimationYaw + 4.5f) % 360f;
        // The yaw advances 4.5 degrees per tick and wraps at 360, so a head makes a full turn
        // every 80 ticks (4 s).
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

    /** Bots that died and are waiting to respawn. */
    private final Map<BedwarsBot, Integer> botRespawnQueue = new HashMap<>();

    /**
     * Static helper for trap triggering. It relies only on the static team maps, so it works
     * without a game instance.
     */
    public static class BedWarsGameEvents {

        /**
         * Checks the player against every team base. An enemy without Hero of the Village whose
         * block centre is within 10 blocks of a base's centre fires that team's next queued trap.
         * Each qualifying call pops one trap, so a team with several queued traps loses one per
         * call while the intruder stays close.
         */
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
            // Bots are compared the same way as humans, because both are ServerPlayer keys in
            // playerTeams.
            return BedwarsGame.playerTeams.get(player) == team;
        }
    }

    /**
     * Teams whose bed is held by a bot. checkWinConditionCompletely counts them as active, and
     * tickSecondLogic treats them as having a living member, so their beds are not auto-destroyed.
     */
    public static final Set<TeamColor> botOccupiedTeams = new HashSet<>();

    public void onBotVoid(BedwarsBot bot) {
        // Ignores bots that are not in play, and bots already parked as spectators in the respawn
        // queue, so a bot below y 0 is handled only once.
        if (bot == null || !bots.contains(bot)) return;
        if (bot.isSpectator() && botRespawnQueue.containsKey(bot)) return;

        // playerTeams is preferred, with the bot's own team field as the fallback when it has no
        // entry.
        TeamColor team = playerTeams.getOrDefault(bot, bot.team);
        boolean hasBed = team != null && cachedBeds.containsKey(team);
        String botName = "Bot " + bot.botNumber;

        bot.setDeltaMovement(0, 0, 0);
        // The bot is moved to the lobby point (0.5, 150, 0.5) before anything else, so it stops
        // falling and is not caught by the void check again.
        bot.snapTo(0.5, 150, 0.5, 0f, 0f);

        // With a bed, the bot sits out 5 seconds as a spectator. Without one, it is a final kill:
        // the bot is removed from the team map, the bot list, the AI map and the respawn queue,
        // then discarded, and the win condition is checked.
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

    /**
     * Runs once per second, with each value being the seconds left; a bot queued with 5 respawns
     * on the fifth call. A bot whose team has neither a bed nor a remembered base is removed
     * instead, and the win condition is checked again.
     */
    private void tickBotRespawnQueue() {
        Iterator<Map.Entry<BedwarsBot, Integer>> it = botRespawnQueue.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BedwarsBot, Integer> e = it.next();
            BedwarsBot bot = e.getKey();
            int left = e.getValue() - 1;
            // Bots discarded elsewhere are dropped from the queue.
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
                // put on an existing key only replaces the value and is not a structural change,
                // so the iterator stays valid.
                botRespawnQueue.put(bot, left);
            }
        }
    }

    /**
     * Removes any earlier bots, then gives a new bot to every cached bed whose team has no human,
     * numbering bots from 1 in cachedBeds iteration order. It must run after assignTeams, because
     * humanTeams is built from playerTeams. Example: humans on RED, BLUE and YELLOW with eight
     * beds found gives five bots on the other five teams.
     */
    private void spawnBotsOnUnclaimedBeds() {
        for (BedwarsBot b : new ArrayList<>(bots)) {
            try { b.discard(); } catch (Throwable ignored) {}
        }
        bots.clear();
        botOccupiedTeams.clear();

        ServerLevel level = server.overworld();
        int n = 1;
        Set<TeamColor> humanTeams = new HashSet<>();
        for (Map.Entry<ServerPlayer, TeamColor> e : playerTeams.entrySet()) {
            if (!(e.getKey() instanceof BedwarsBot) && e.getValue() != null) humanTeams.add(e.getValue());
        }

        for (Map.Entry<TeamColor, BlockPos> e : new ArrayList<>(cachedBeds.entrySet())) {
            TeamColor team = e.getKey();
            if (humanTeams.contains(team)) continue;
            // The team is marked as bot-held, and its empty-bed timer dropped, before the spawn is
            // attempted. If BedwarsBot.spawn throws, the team is still treated as held and its bed
            // is not auto-destroyed.
            botOccupiedTeams.add(team);
            emptyBedTimers.remove(team);
            try {
                BedwarsBot bot = BedwarsBot.spawn(server, level, team, n, e.getValue(),
                        getTeamSpawnOffset(team));
                // A spawned bot is registered in three places: bots, playerTeams and botAIs. The
                // removal paths undo all three.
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

    /**
     * Returns a stack of item with its dyed colour set to black (0x000000).
     */
    private static ItemStack blackLeather(Item item) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.DYED_COLOR, new DyedItemColor(0x000000));
        return stack;
    }

    /**
     * Turns the lobby into a running match. Static state from any earlier match is cleared first,
     * then the lobby blocks are removed. Beds are found before players are teleported, because
     * teleportToBeds reads cachedBeds. Holograms need the generator lists from the map config.
     * Bots are spawned last among the setup steps, since they fill the beds humans did not take.
     */
    private void startGame() {
        // The flags are set at the top so that tickSecondLogic and the win checks called below
        // already see a running game.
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
        // Bots from an earlier match are removed from the world before the list is cleared.
        for (BedwarsBot bot : new ArrayList<>(bots)) {
            try { bot.discard(); } catch (Throwable ignored) {}
        }
        bots.clear();
        emptyBedTimers.clear();

        ServerLevel level = server.overworld();

        // Flag 3 updates neighbours and notifies clients as the lobby blocks vanish.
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
        // Runs one second-step immediately. At tick 0 this only checks the win condition and
        // refreshes the sidebars.
        tickSecondLogic();
        if (!tickHandlersRegistered) {
            TeamUpgradeEffects.registerTickHandler(this);
            TeamForgeManager.registerForgeTicks(this);
            tickHandlersRegistered = true;
        }
        // Runs the trap proximity check once for every online player at the start of the game.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            BedWarsGameEvents.onPlayerTick(player);
        }
        spawnBotsOnUnclaimedBeds();

        broadcast("§a§lBEDWARS STARTED, GOOD LUCK!");
        // Each player from the lobby is switched to Survival, made damageable, fed, stripped of
        // effects, renamed with the team colour and given the starting kit.
        for (ServerPlayer p : players) {
            p.setGameMode(GameType.SURVIVAL);
            p.setInvulnerable(false);
            // Reset hunger bar
            p.getFoodData().setFoodLevel(20);
            p.getFoodData().setSaturation(20f);
            // Remove leftover effects
            for (MobEffectInstance effect : new ArrayList<>(p.getActiveEffects())) {
                p.removeEffect(effect.getEffect());
            }
            updatePlayerName(p);
            equipFullStartingKit(p);
        }
    }

    /**
     * Runs every game tick for every online non-spectator, holding food at 20 and saturation at
     * 20. Because food never drops below 18, the hunger condition in handleBedrockRegen always
     * holds for these players.
     */
    public void applyInfiniteSaturation() {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator()) continue;
            FoodData food = player.getFoodData();
            food.setFoodLevel(20);
            food.setSaturation(20f);
        }
    }

    public boolean isPlayerPlacedBlock(BlockPos pos) {
        return placedBlocks.contains(pos);
    }

    /**
     * Every placed block is tracked for later clearing, and trapped chests are then turned into
     * pop-up towers.
     */
    public static void onBlockPlaced(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState placedBlock) {
        placedBlocks.add(pos);
        handleChestPlacement(level, player, pos, placedBlock);
    }

    /**
     * Entry point when a bed is broken. It returns at once if the team has no cached bed, so a
     * second call for the same team does nothing. Bots on the victim team are told who broke it,
     * then the message is broadcast and the win condition rechecked, since the team may now be
     * out.
     */
    public void onBedBroken(TeamColor victimTeam, ServerPlayer breaker) {
        BlockPos bedPos = cachedBeds.get(victimTeam);
        if (bedPos == null) return;
        // destroyTeamBedBlocks returns null only when the bed was not cached, in which case the
        // cached head stands in as the effect position.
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
        // Removing the team from cachedBeds is the single change that makes every hasBed check
        // false for this team. The base position is written back so that generators and fallback
        // respawns still have a position.
        BlockPos headPos = cachedBeds.remove(team);
        if (headPos == null) return null;
        teamBasePositions.put(team, headPos);
        ServerLevel level = server.overworld();

        BlockState state = level.getBlockState(headPos);
        // A bed's FACING points from foot to head, so the foot is one step the opposite way.
        // Example: a head at (10, 64, 20) facing NORTH puts the foot at (10, 64, 21).
        if (state.is(BlockTags.BEDS)) {
            Direction facing =
                    state.getValue(HorizontalDirectionalBlock.FACING);
            BlockPos footPos = headPos.relative(facing.getOpposite());
            level.setBlock(headPos, Blocks.AIR.defaultBlockState(), 3);
            level.setBlock(footPos, Blocks.AIR.defaultBlockState(), 3);
            // also clean bedPositionMap
            bedPositionMap.remove(headPos);
            bedPositionMap.remove(footPos);
        } else {
            // Fallback scan when the cached position holds no bed
            bedPositionMap.entrySet().removeIf(e -> e.getValue() == team);
            // When the head is no longer a bed block, every map entry of the team is dropped. Any
            // bed block in the 3 by 3 square around the head at the same height is then cleared
            // instead.
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos p = headPos.offset(dx, 0, dz);
                    if (level.getBlockState(p).is(BlockTags.BEDS)) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
                        bedPositionMap.remove(p);
                    }
                }
        }

        // Sound and lightning are only for show, and a failure is logged without stopping the
        // notification step below. The lightning is visual only, so it deals no damage and lights
        // no fire.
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
            // Each send is guarded, so a broken connection for one player does not stop the others
            // from being notified.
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
        // hasBed is captured before anything changes. It decides both which kind of kill is
        // credited and whether the victim is eliminated.
        TeamColor team = playerTeams.get(victim);
        boolean hasBed = team != null && cachedBeds.containsKey(team);
        ServerLevel level = server.overworld();

        // Bots never reach the inventory and respawn logic below, because handleBotDeath does its
        // own bookkeeping.
        if (victim instanceof BedwarsBot bot) {
            handleBotDeath(bot, killer);
            return;
        }

        // State reset (full health, no fire, no effects)
        victim.setHealth(20f);
        victim.clearFire();
        for (MobEffectInstance effect : new ArrayList<>(victim.getActiveEffects())) {
            victim.removeEffect(effect.getEffect());
        }

        BedWarsPermanentItemHandler.savePermanentItems(victim); // Save permanent items first
        Inventory inv = victim.getInventory();
        // Slots 0 to 35 are the hotbar and main inventory; armour and offhand are not touched
        // here.
        for (int i = 0; i < 36; i++) {
            ItemStack stack = inv.getItem(i);
            // Keep only permanent items and tools/shears
            if (!BedWarsPermanentItemHandler.isPermanentItem(stack) && !BedWarsPermanentItemHandler.isToolOrShears(stack)) {
                inv.setItem(i, ItemStack.EMPTY);
            }
        }

        // A killer gets credit only when it is a ServerPlayer other than the victim, bots
        // included. Example: if the victim's bed is gone, the kill goes into finalKillsMap.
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

        // With no bed, the victim becomes a spectator at the lobby point and the win condition is
        // rechecked. With a bed, the victim is parked the same way and then given a 5-second entry
        // in respawnQueue.
        if (!hasBed) {
            broadcast("§c" + victim.getName().getString() + " was eliminated!");
            LightningBolt lightning = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.COMMAND);
            if (lightning != null) {
                lightning.setPos(victim.getX(), victim.getY(), victim.getZ());
                lightning.setVisualOnly(true);
                level.addFreshEntity(lightning);
            }
            victim.setGameMode(GameType.SPECTATOR);
            victim.teleportTo(level, 0.5, 150, 0.5, Set.of(), 0f, 0f, false);
            victim.sendSystemMessage(Component.literal("§cYou have been eliminated!"));
            checkWinConditionCompletely();
        } else {
            victim.setGameMode(GameType.SPECTATOR);
            victim.teleportTo(level, 0.5, 150, 0.5, Set.of(), 0f, 0f, false);
            // A custom death message from the caller replaces the default of the victim's name
            // followed by died.
            broadcast("§c" + (customDeathLog != null ? customDeathLog.getString()
                    : victim.getName().getString() + " died."));
            respawnQueue.put(victim, 5);
            victim.connection.send(new ClientboundSetTitleTextPacket(
                    Component.literal("§c§lYOU DIED!")));
            victim.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.literal("§7You will respawn in 5...")));
        }
    }

    /**
     * Puts a player back into Survival at (0.5, 100, 0.5) and restores their saved permanent
     * items. If slots 0 to 35 hold no sword, it adds a wooden sword marked Permanent in its lore.
     */
    public void respawnPlayer(ServerPlayer player) {
        player.setGameMode(GameType.SURVIVAL);
        player.teleportTo(server.overworld(), 0.5, 100, 0.5, Set.of(), 0f, 0f, false);
        
        BedWarsPermanentItemHandler.restorePermanentItems(player);

        boolean hasSword = false;
        Inventory inv = player.getInventory();
        for (int i = 0; i < 36; i++) {
            if (inv.getItem(i).is(ItemTags.SWORDS)) {
                hasSword = true;
                break;
            }
        }
        if (!hasSword) {
            ItemStack woodenSword = new ItemStack(Items.WOODEN_SWORD);
            ItemLore lore =
                    new ItemLore(
                            List.of(Component.literal("§7Permanent")));
            woodenSword.set(DataComponents.LORE, lore);
            inv.add(woodenSword);
        }
    }

    /**
     * Returns null once the bed is destroyed.
     */
    public BlockPos getBedPos(TeamColor team) { return cachedBeds.get(team); }

    /** Returns true if the team still has a registered bed (bed is alive). */
    public boolean cachedBedsContains(TeamColor team) { return cachedBeds.containsKey(team); }

    /** Public wrapper for destroyTeamBedBlocks. */
    public BlockPos destroyTeamBedBlocksPublic(TeamColor team) { return destroyTeamBedBlocks(team); }

    /** Public wrapper for broadcast. */
    public void broadcastPublic(String msg) { broadcast(msg); }

    /** Mark a position as player-placed. */
    public static void markPlacedBlock(BlockPos pos) {
        // Blocks marked here are turned to air by the next map clear, and a collapse trap can
        // remove them.
        placedBlocks.add(pos);
    }

    /** Returns the players currently connected to the server. */
    public List<ServerPlayer> getHumanPlayers() {
        // Returns the live server list, not a copy.
        return server.getPlayerList().getPlayers();
    }

    /** Returns the server's players and the bots combined. */
    public List<ServerPlayer> getAllCombatPlayers() {
        // The server's players come first, then every entry of bots. findNearestEnemy iterates
        // this list so that bots are included.
        List<ServerPlayer> all = new ArrayList<>(server.getPlayerList().getPlayers());
        all.addAll(bots);
        return all;
    }

    /** Returns the nearest known diamond generator position, or null. */
    public BlockPos getNearestDiamondGen(BlockPos from) {
        // A linear scan by squared distance. The first of several equally near positions wins, and
        // null comes back when no generator was configured.
        BlockPos best = null; double bestD = Double.MAX_VALUE;
        for (BlockPos p : diamondGenTargets) { double d = p.distSqr(from); if (d < bestD) { bestD = d; best = p; } }
        return best;
    }
    /** True if any diamond generator block positions are known. */
    public boolean hasDiamondGens() { return !diamondGenTargets.isEmpty(); }

    /** Returns the nearest known emerald generator position, or null. */
    public BlockPos getNearestEmeraldGen(BlockPos from) {
        // Same scan over the emerald generators.
        BlockPos best = null; double bestD = Double.MAX_VALUE;
        for (BlockPos p : emeraldGenTargets) { double d = p.distSqr(from); if (d < bestD) { bestD = d; best = p; } }
        return best;
    }
    /** True if any emerald generator block positions are known. */
    public boolean hasEmeraldGens() { return !emeraldGenTargets.isEmpty(); }

    /** True if the bot is currently waiting in the respawn queue. */
    public boolean botRespawnQueueContains(BedwarsBot bot) { return botRespawnQueue.containsKey(bot); }

    // ── Bed Destroyed ────────────────────────────────────────────────────────────

    private void sendBedDestroyedTitle(ServerPlayer player) {
        // Sends one player the bed-destroyed title and subtitle plus a chat line.
        player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§c§lBed Destroyed")));
        player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§eYou will no longer respawn")));
        player.sendSystemMessage(Component.literal("§c§lBed Destroyed! §eYou will no longer respawn."));
    }

    /**
     * Sends that notice to every entry that getPlayersOnTeam returns for the team.
     */
    private void notifyTeamBedDestroyed(TeamColor team) {
        // Iterate over a copy of the team's player list
        List<ServerPlayer> toNotify = new ArrayList<>(getPlayersOnTeam(team));
        for (ServerPlayer p : toNotify) sendBedDestroyedTitle(p);
    }

    /**
     * Bedrock Regen: if the player's hunger is 90% (18/20) or above, they
     * regenerate 0.5 HP every 80 ticks (4 seconds) while in survival mode.
     * Exhaustion is added on each heal to drain hunger.
     */
    public void handleBedrockRegen(ServerPlayer player) {
        // Only Survival players heal. tickCount is each player's own counter, so players heal on
        // different ticks. At 0.5 HP per 80 ticks, refilling 10 HP takes 20 heals, or 1600 ticks.
        if (player.gameMode.getGameModeForPlayer() != GameType.SURVIVAL) return;
        if (player.getFoodData().getFoodLevel() >= 18
                && player.getHealth() < player.getMaxHealth()
                && player.tickCount % 80 == 0) {
            player.heal(0.5f);
            player.getFoodData().addExhaustion(0.2f);
        }
    }

    // ── Respawn System ───────────────────────────────────────────────────────────

    public void tickRespawnQueue() {
        // Runs once per second from onServerTick, dropping bots and players without a connection.
        // A player queued with 5 sees the subtitles 4, 3, 2 and 1 on the next four calls and
        // respawns on the fifth.
        Iterator<Map.Entry<ServerPlayer, Integer>> it = respawnQueue.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ServerPlayer, Integer> entry = it.next();
            ServerPlayer player = entry.getKey();
            if (player instanceof BedwarsBot) { it.remove(); continue; }
            if (player == null || player.connection == null) { it.remove(); continue; }
            ServerLevel world = player.level();
            int timeLeft = entry.getValue() - 1;

            if (timeLeft <= 0) {
                it.remove();
                // Empty title and subtitle packets wipe the countdown text from the screen.
                player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("")));
                player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("")));

                player.setGameMode(GameType.SURVIVAL);
                player.setHealth(player.getMaxHealth());
                player.getFoodData().setFoodLevel(20);
                player.getFoodData().setSaturation(20f);

                // Teleport to the team's bed, falling back to the team's base position
                TeamColor team = playerTeams.get(player);
                // The bed is preferred. teamBasePositions still holds the old head after the bed
                // is destroyed.
                BlockPos bedPos = null;
                if (team != null) {
                    bedPos = cachedBeds.get(team);
                    if (bedPos == null) bedPos = teamBasePositions.get(team);
                }
                if (bedPos != null) {
                    BlockPos offset = getTeamSpawnOffset(team);
                    int ox = offset != null ? offset.getX() : 0;
                    int oy = offset != null ? offset.getY() : 0;
                    int oz = offset != null ? offset.getZ() : 0;
                    // Example: a bed at (10, 64, 20) with spawn offset (0, 1, 3) gives a teleport
                    // to (10.5, 65, 23.5).
                    BlockPos spawnPos = bedPos.offset(ox, oy, oz);
                    player.teleportTo(world, spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, Set.of(), 0, 0, false);
                    player.sendSystemMessage(Component.literal("§aYou have respawned!"));
                } else {
                    // No bed/base found — teleport to lobby spawn as fallback
                    player.teleportTo(world, 0.5, 150.0, 0.5, Set.of(), 0, 0, false);
                    player.sendSystemMessage(Component.literal("§cNo base found — spawned at lobby."));
                }

                // Restore permanent items after respawn
                BedWarsPermanentItemHandler.restorePermanentItems(player);

                // Give back tools as wooden ones with Efficiency I after respawn
                Inventory inventory = player.getInventory();
                boolean hadPickaxe = false;
                boolean hadAxe = false;
                
                for (int i = 0; i < inventory.getContainerSize(); i++) {
                    ItemStack invStack = inventory.getItem(i);
                    if (!invStack.isEmpty()) {
                        // Check for any pickaxe
                        if (invStack.is(ItemTags.PICKAXES)) {
                            hadPickaxe = true;
                            inventory.setItem(i, ItemStack.EMPTY);
                        }
                        // Check for any axe
                        if (invStack.is(ItemTags.AXES)) {
                            hadAxe = true;
                            inventory.setItem(i, ItemStack.EMPTY);
                        }
                    }
                }

                // Add a wooden pickaxe with Efficiency I if they had a pickaxe
                RegistryAccess registryManager = player.level().registryAccess();
                // The Efficiency holder is looked up from the player's registries; getOrThrow
                // fails if the enchantment is not registered.
                Holder<Enchantment> efficiency = registryManager.lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(Enchantments.EFFICIENCY);
                
                if (hadPickaxe) {
                    ItemStack pickItem = new ItemStack(Items.WOODEN_PICKAXE);
                    pickItem.enchant(efficiency, 1);
                    inventory.add(pickItem);
                }
                
                // Add a wooden axe with Efficiency I if they had an axe
                if (hadAxe) {
                    ItemStack axeItem = new ItemStack(Items.WOODEN_AXE);
                    axeItem.enchant(efficiency, 1);
                    inventory.add(axeItem);
                }
                
                // Add wooden sword if player doesn't already have any sword
                boolean hasSword = false;
                
                // This check runs after the tools are returned, and only a missing sword adds a
                // wooden one tagged Permanent.
                for (int i = 0; i < inventory.getContainerSize(); i++) {
                    ItemStack invStack = inventory.getItem(i);
                    if (invStack.is(ItemTags.SWORDS)) {
                        hasSword = true;
                        break;
                    }
                }
                
                if (!hasSword) {
                    ItemStack swordStack = new ItemStack(Items.WOODEN_SWORD);
                    swordStack.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("§7Permanent"))));
                    inventory.add(swordStack);
                }
            } else {
                respawnQueue.put(player, timeLeft);
                player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§7You will respawn in " + timeLeft + "...")));
            }
        }
    }

    // ── Full Kit ──────────────────────────────────────────────────────────────

    private void equipFullStartingKit(ServerPlayer player) {
        // Dresses a team player in leather armour dyed the team colour, skipping any slot that
        // already holds a permanent item, then sorts out their swords. Players without a team get
        // nothing.
        TeamColor team = playerTeams.get(player);
        if (team == null) return;

        boolean hasPermanentHelmet     = BedWarsPermanentItemHandler.isPermanentItem(player.getItemBySlot(EquipmentSlot.HEAD));
        boolean hasPermanentChestplate = BedWarsPermanentItemHandler.isPermanentItem(player.getItemBySlot(EquipmentSlot.CHEST));
        boolean hasPermanentLeggings   = BedWarsPermanentItemHandler.isPermanentItem(player.getItemBySlot(EquipmentSlot.LEGS));
        boolean hasPermanentBoots      = BedWarsPermanentItemHandler.isPermanentItem(player.getItemBySlot(EquipmentSlot.FEET));

        // An exhaustive switch over TeamColor, so adding a team constant without a colour here
        // stops compilation.
        int colorHex = switch (team) {
            case RED    -> 0xB91C1C;
            case BLUE   -> 0x1D4ED8;
            case YELLOW -> 0xFACC15;
            case PINK    -> 0xF472B6;
            case AQUA  -> 0x06B6D4;
            case WHITE  -> 0xF3F4F6;
            case GRAY   -> 0x4B5563;
            case Green  -> 0x4ADE80;
        };

        DyedItemColor dyeColor = new DyedItemColor(colorHex);

        Registry<Enchantment> enchantRegistry = server.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);

        // Optional<Holder.Reference<Enchantment>> — no null, use isPresent() directly
        Optional<Holder.Reference<Enchantment>> aquaAffinity =
                enchantRegistry.get(Enchantments.AQUA_AFFINITY);

        if (!hasPermanentHelmet) {
            ItemStack helmet = new ItemStack(Items.LEATHER_HELMET);
            helmet.set(DataComponents.DYED_COLOR, dyeColor);
            // The helmet gets Aqua Affinity only when that enchantment exists in the registry.
            if (aquaAffinity.isPresent()) {
                helmet.enchant(aquaAffinity.get(), 1);
            }
            // aquaAffinity not found — give colored helmet without enchant
            player.setItemSlot(EquipmentSlot.HEAD, helmet);
        }

        if (!hasPermanentChestplate) {
            ItemStack chest = new ItemStack(Items.LEATHER_CHESTPLATE);
            chest.set(DataComponents.DYED_COLOR, dyeColor);
            player.setItemSlot(EquipmentSlot.CHEST, chest);
        }

        if (!hasPermanentLeggings) {
            ItemStack legs = new ItemStack(Items.LEATHER_LEGGINGS);
            legs.set(DataComponents.DYED_COLOR, dyeColor);
            player.setItemSlot(EquipmentSlot.LEGS, legs);
        }

        if (!hasPermanentBoots) {
            ItemStack boots = new ItemStack(Items.LEATHER_BOOTS);
            boots.set(DataComponents.DYED_COLOR, dyeColor);
            player.setItemSlot(EquipmentSlot.FEET, boots);
        }

        // Handle sword: keep better swords, remove wooden swords if a better one exists
        // Check inventory for different sword types
        boolean hasAnySword = false;
        boolean hasBetterSword = false; // stone, iron, diamond, netherite
        
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack invStack = inventory.getItem(i);
            if (!invStack.isEmpty()) {
                // Swords are recognised by the item's string form. Example: iron_sword contains
                // iron, so it counts as better. A golden sword matches sword but none of the
                // better words, so it is treated like a wooden one.
                String itemName = invStack.getItem().toString().toLowerCase();
                if (itemName.contains("sword")) {
                    hasAnySword = true;
                    // Check if it's better than wooden (stone, iron, diamond, netherite)
                    if (itemName.contains("stone") || itemName.contains("iron") || 
                        itemName.contains("diamond") || itemName.contains("netherite")) {
                        hasBetterSword = true;
                    }
                }
            }
        }
        
        // With a better sword, every wooden sword is removed. With no sword at all, a wooden sword
        // is written into slot 0, replacing whatever that slot held.
        if (hasBetterSword) {
            // If player has better sword, remove all wooden swords
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                ItemStack invStack = inventory.getItem(i);
                if (!invStack.isEmpty()) {
                    String itemName = invStack.getItem().toString().toLowerCase();
                    if (itemName.contains("wooden_sword")) {
                        inventory.setItem(i, ItemStack.EMPTY);
                    }
                }
            }
            // Keep the better sword(s) - don't add anything new
        } else if (!hasAnySword) {
            // Only spawn wooden sword if player has no sword at all
            inventory.setItem(0, new ItemStack(Items.WOODEN_SWORD));
        }
        // If player has a wooden sword and no better sword, don't add a new one
    }

    // ── Generators ────────────────────────────────────────────────────────────

    private void upgradeDiamondTier() {
        // Tier 2 shortens the diamond cooldown to 500 ticks, restarts it now and refreshes the
        // titles above the generators.
        diamondTier = 2;
        broadcast("§b§lDIAMOND GENERATORS → TIER 2");
        resetDiamondCooldown();
        updateHologramStaticTitles();
    }

    /**
     * Tier 3 restarts the diamond cooldown at 300 ticks and refreshes the titles.
     */
    private void upgradeDiamondTier3() {
        diamondTier = 3;
        broadcast("§b§lDIAMOND GENERATORS → TIER 3 (15s)");
        resetDiamondCooldown();
        updateHologramStaticTitles();
    }

    /**
     * Emerald tier 2 restarts the emerald cooldown at 600 ticks.
     */
    private void upgradeEmeraldTier() {
        emeraldTier = 2;
        broadcast("§a§lEMERALD GENERATORS → TIER 2 (30s)");
        resetEmeraldCooldown();
    }

    private void resetDiamondCooldown() {
        // Tier 1 gives 600 ticks (30 s), tier 2 gives 500 (25 s), and any higher tier gives 300
        // (15 s).
        diamondSpawnCooldownTicks = switch (diamondTier) {
            case 1  -> 600;
            case 2  -> 500;
            default -> 300;
        };
    }

    private void resetEmeraldCooldown() {
        // 700 ticks (35 s) at tier 1, 600 (30 s) otherwise.
        emeraldSpawnCooldownTicks = emeraldTier == 1 ? 700 : 600;
    }

    /**
     * Drops one diamond on each configured generator, one block above its position.
     */
    private void dropDiamonds() {
        ServerLevel world = server.overworld();
        for (BlockPos diamondGenPos : diamondGenTargets) {
            dropItem(world, diamondGenPos, Items.DIAMOND, 1);
        }
    }

    private void dropEmeralds() {
        ServerLevel world = server.overworld();
        for (BlockPos emeraldGenPos : emeraldGenTargets) {
            dropItem(world, emeraldGenPos, Items.EMERALD, 1);
        }
    }

    /**
     * Drops at every remembered team base, with or without players or a bed. The position is the
     * base plus the generator offset's X and Z, always one block up, and dropItem adds one more
     * block. Example: base (10, 64, 20) with offset (0, 0, -6) gives an item entity at (10.5, 66,
     * 14.5).
     */
    private void spawnResource(Item item, int amount) {
        ServerLevel world = server.overworld();
        for (Map.Entry<TeamColor, BlockPos> entry : teamBasePositions.entrySet()) {
            TeamColor team = entry.getKey();
            BlockPos bedPos = entry.getValue();
            BlockPos genOffset = getTeamGenOffset(team);
            BlockPos spawnPos = bedPos.offset(genOffset.getX(), 1, genOffset.getZ());
            dropItem(world, spawnPos, item, amount);
        }
    }

    /**
     * Centres the item on the block and spawns it one block above pos.
     */
    private void dropItem(ServerLevel world, BlockPos pos, Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        ItemEntity itemEntity = new ItemEntity(world, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, stack);
        world.addFreshEntity(itemEntity);
    }

    // ── Team Assignment ───────────────────────────────────────────────────────

    /**
     * Assign players to teams automatically based on player count.
     * 
     * MODES (auto-detected by player count):
     *   Solo:    1–8 players → one team per player
     *   Doubles: 9+ players  → players spread across all teams
     * 
     * Players are ALWAYS shuffled randomly so no one is fixed to a team per game.
     * 
     * Examples:
     *   2 players → 2 teams  (1v1)
     *   3 players → 3 teams  (3-way FFA)
     *   8 players → 8 teams  (Solo FFA)
     *   9 players → 8 teams  (2,1,1,1,1,1,1,1)
     *   16 players → 8 teams  (Doubles)
     */
    private void assignTeams() {
        // values() order fixes which colours are used: the first activeTeams constants.
        TeamColor[] allTeams = TeamColor.values(); // 8 teams max
        
        // Shuffle ALL players so teams are randomized every game
        Collections.shuffle(players);
        // Shuffling the static players list in place also changes the order that later broadcasts
        // and sidebars use.
        int playerCount = players.size();
        
        if (playerCount == 0) return;
        
        // Determine game mode and how many teams to use
        boolean isDoubles = playerCount > 8;
        currentGameMode = isDoubles ? "Doubles" : "Solo";
        
        // In Solo: 1 player per team, use exactly as many teams as players
        // In Doubles: spread players across all teams
        int activeTeams = isDoubles
            ? Math.min(allTeams.length, playerCount)
            : playerCount;                             // 1–8 players → 1 player per team
        
        // Example with 11 players: Doubles with 8 teams, baseSize 1 and extra 3, so the first
        // three colours get 2 players and the rest get 1.
        TeamColor[] usedTeams = Arrays.copyOf(allTeams, activeTeams);
        
        int baseSize   = playerCount / activeTeams; // base players per team
        int extra      = playerCount % activeTeams; // first N teams get +1
        
        int playerIndex = 0;
        for (int teamIdx = 0; teamIdx < activeTeams; teamIdx++) {
            int teamSize = baseSize + (teamIdx < extra ? 1 : 0);
            TeamColor team = usedTeams[teamIdx];
            for (int i = 0; i < teamSize; i++) {
                // playerIndex walks the shuffled list once, so every player lands on exactly one
                // team, and the team sizes add up to playerCount.
                ServerPlayer player = players.get(playerIndex++);
                playerTeams.put(player, team);
                player.sendSystemMessage(Component.literal(
                    "§eYou are on " + team.getColoredName() + " Team! §7(" + currentGameMode + ")"));
            }
        }
        
        // Announce game mode to everyone
        broadcast("§6Game Mode: §e§l" + currentGameMode
            + " §7(" + playerCount + " players, " + activeTeams + " teams)");
        
        LOGGER.info("Assigned {} players into {} teams ({})", playerCount, activeTeams, currentGameMode);
    }

    /**
     * A player whose team has no cached bed is sent to (0, 100, 0) plus the offset. Rotation is
     * kept, and players that are not alive are skipped.
     */
    public void teleportToBeds(ServerLevel world, List<ServerPlayer> lobbyPlayers) {
        for (ServerPlayer player : lobbyPlayers) {
            if (player == null || !player.isAlive()) continue;
            TeamColor team = getPlayerTeam(player);
            BlockPos bedPos = cachedBeds.getOrDefault(team, new BlockPos(0, 100, 0));

            BlockPos spawnOffset = getTeamSpawnOffset(team);

            double x, y, z;
            if (spawnOffset != null) {
                x = bedPos.getX() + spawnOffset.getX() + 0.5;
                y = bedPos.getY() + spawnOffset.getY();
                z = bedPos.getZ() + spawnOffset.getZ() + 0.5;
            } else {
                x = bedPos.getX() + 0.5;
                y = bedPos.getY();
                z = bedPos.getZ() + 0.5;
            }
            player.teleportTo(world, x, y, z, Set.of(), player.getYRot(), player.getXRot(), false);
        }
    }

    /**
     * Rotates the RED team's relative offset for the given team.
     * RED is the reference - all other teams rotate relative to it.
     */
    private static BlockPos rotateOffsetForTeam(BlockPos redTeamOffset, TeamColor team) {
        // Teams share rotations in pairs: BLUE uses RED's offset unchanged, AQUA and WHITE turn it
        // 180 degrees, Green and YELLOW 90 degrees, and PINK and GRAY 270 degrees. Y is kept.
        // Example: RED (3, 1, -2) becomes (2, 1, 3) for Green, (-2, 1, -3) for PINK and (-3, 1, 2)
        // for AQUA.
        int relX = redTeamOffset.getX();
        int relZ = redTeamOffset.getZ();
        int y = redTeamOffset.getY();
        
        // Rotation for each team; RED is the reference
        int newX = relX;
        int newZ = relZ;
        
        switch (team) {
            case RED:
                // Reference position - no rotation
                newX = relX;
                newZ = relZ;
                break;
                
            case AQUA:
                // Rotate 180°
                newX = -relX;
                newZ = -relZ;
                break;
                
            case Green:
                // Rotate 90°: (x, z) -> (-z, x)
                newX = -relZ;
                newZ = relX;
                break;
                
            case PINK:
                // Rotate 270°: (x, z) -> (z, -x)
                newX = relZ;
                newZ = -relX;
                break;
                
            case BLUE:
                // Same offset as RED - no rotation
                newX = relX;
                newZ = relZ;
                break;
                
            case YELLOW:
                // Rotate 90°: (x, z) -> (-z, x)
                newX = -relZ;
                newZ = relX;
                break;
                
            case WHITE:
                // Rotate 180°
                newX = -relX;
                newZ = -relZ;
                break;
                
            case GRAY:
                // Rotate 270°: (x, z) -> (z, -x)
                newX = relZ;
                newZ = -relX;
                break;
        }
        
        return new BlockPos(newX, y, newZ);
    }
    
    /**
     * Get team base position by adding the team's rotated offset
     * to the RED team's base position.
     */
    public BlockPos getOrCalculateTeamPosition(TeamColor team, BlockPos redTeamBasePos, BlockPos redTeamRelativeOffset) {
        // Example: a RED base at (100, 64, 100) with offset (3, 1, -2) gives (102, 65, 103) for
        // Green.
        BlockPos rotatedOffset = rotateOffsetForTeam(redTeamRelativeOffset, team);
        
        int teamX = redTeamBasePos.getX() + rotatedOffset.getX();
        int teamY = redTeamBasePos.getY() + rotatedOffset.getY();
        int teamZ = redTeamBasePos.getZ() + rotatedOffset.getZ();
        
        return new BlockPos(teamX, teamY, teamZ);
    }

    /**
     * The callback a shopkeeper mob keeps so it can open its menu when a player interacts with it.
     */
    @FunctionalInterface
    private interface ShopMenuOpener {
        void open(ServerLevel level, Player player, Component name);
    }

    /**
     * Rebuilds cachedBeds, bedPositionMap and teamBasePositions by scanning the same box that
     * clearMapArea clears, then places shopkeepers for the beds found. Only head halves are
     * registered. Bed colours map to teams, with cyan for AQUA and lime for Green; other colours
     * are logged but skipped. A later bed of the same colour overwrites an earlier one, and the
     * scan stops once eight teams are cached.
     */
    private void findAndCacheBeds(ServerLevel level) {
        cachedBeds.clear();
        bedPositionMap.clear();
        teamBasePositions.clear();
        if (currentMapConfig != null && currentMapConfig.spawnStructurePos != null) {
            BlockPos origin = new BlockPos(
                    currentMapConfig.spawnStructurePos.get(0),
                    currentMapConfig.spawnStructurePos.get(1),
                    currentMapConfig.spawnStructurePos.get(2)
            );
            final int padBehind = 16;
            final int padAhead = 240;
            int minX = origin.getX() - padBehind;
            int maxX = origin.getX() + padAhead;
            int minZ = origin.getZ() - padBehind;
            int maxZ = origin.getZ() + padAhead; // wide sweep Z
            int minY = origin.getY() - 20;
            int maxY = origin.getY() + 100;
            LOGGER.info("Scanning beds around structure origin {} in area [{},{}]x[{},{}]x[{},{}]", origin, minX, maxX, minY, maxY, minZ, maxZ);
            outer:
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // Unlike the clearing sweeps, the scan loads missing chunks, so beds in
                    // unloaded parts of the map are still found. The volume is 257 by 257 columns
                    // of 121 blocks, about eight million reads.
                    if (!level.hasChunk(x >> 4, z >> 4)) level.getChunk(x >> 4, z >> 4);
                    for (int y = minY; y <= maxY; y++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        BlockState state = level.getBlockState(pos);
                        if (state.is(BlockTags.BEDS) && state.getValue(BlockStateProperties.BED_PART) == BedPart.HEAD) {
                            BlockPos footPos = pos.relative(state.getValue(HorizontalDirectionalBlock.FACING).getOpposite());
                            if (state.is(Blocks.RED_BED)) {
                                registerBed(TeamColor.RED, pos, footPos);
                            } else if (state.is(Blocks.BLUE_BED)) {
                                registerBed(TeamColor.BLUE, pos, footPos);
                            } else if (state.is(Blocks.YELLOW_BED)) {
                                registerBed(TeamColor.YELLOW, pos, footPos);
                            } else if (state.is(Blocks.PINK_BED)) {
                                registerBed(TeamColor.PINK, pos, footPos);
                            } else if (state.is(Blocks.CYAN_BED)) {
                                registerBed(TeamColor.AQUA, pos, footPos);
                            } else if (state.is(Blocks.WHITE_BED)) {
                                registerBed(TeamColor.WHITE, pos, footPos);
                            } else if (state.is(Blocks.GRAY_BED)) {
                                registerBed(TeamColor.GRAY, pos, footPos);
                            } else if (state.is(Blocks.LIME_BED)) {
                                registerBed(TeamColor.Green, pos, footPos);
                            }
                            LOGGER.info("Registered bed {} at {}", state.getBlock(), pos);
                            // With eight beds every team is covered, so the labelled break leaves
                            // all three loops.
                            if (cachedBeds.size() >= 8) break outer;
                        }
                    }
                }
            }
            LOGGER.info("Found {} beds.", cachedBeds.size());
            if (cachedBeds.isEmpty()) LOGGER.error("No beds found! Check structure placement and bed colors in the NBT.");
            // Shopkeepers are placed relative to the beds just cached, so this call must follow
            // the scan.
            spawnProtectedVillagersForBed(level);
        } else {
            LOGGER.error("Cannot scan beds: map config / spawnStructurePos is null");
        }
    }

    /**
     * The bot counterpart of onPlayerDeadlyDamage. It credits the killer, announces the death, and
     * then either removes the bot for good or parks it for a 5-second respawn.
     */
    private void handleBotDeath(BedwarsBot bot, Entity killer) {
        TeamColor team = playerTeams.get(bot);
        if (team == null) {
            team = bot.team;
        }
        boolean hasBed = (team != null) && cachedBeds.containsKey(team);

        ServerLevel level = server.overworld();

        String botName = "Bot " + bot.botNumber;
        String message;
        // Any ServerPlayer killer, bot or human, gets a kill or final kill recorded by UUID. Other
        // entities are only named in the message.
        if (killer instanceof ServerPlayer kp) {
            String killerName;
            if (kp instanceof BedwarsBot kb) {
                killerName = "Bot " + kb.botNumber;
            } else {
                killerName = kp.getName().getString();
            }
            if (!hasBed) {
                message = "§c" + botName + " was slain by " + killerName + "§c. §4§lFINAL KILL!";
            } else {
                message = "§c" + botName + " was slain by " + killerName + "§c.";
            }
            UUID kid = kp.getUUID();
            if (!hasBed) {
                finalKillsMap.put(kid, finalKillsMap.getOrDefault(kid, 0) + 1);
            } else {
                killsMap.put(kid, killsMap.getOrDefault(kid, 0) + 1);
            }
        } else if (killer != null) {
            message = "§c" + botName + " was slain by " + killer.getName().getString() + "§c.";
        } else {
            message = "§c" + botName + " died.";
        }
        broadcast(message);

        // With no bed, the bot gets a visual lightning strike, is removed from every registry and
        // discarded, and a win check follows; this is the same teardown as onBotVoid.
        if (!hasBed) {
            try {
                LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.COMMAND);
                if (bolt != null) {
                    bolt.setPos(bot.getX(), bot.getY(), bot.getZ());
                    bolt.setVisualOnly(true);
                    level.addFreshEntity(bolt);
                }
            } catch (Throwable t) {
                LOGGER.warn("Bot final-kill lightning failed", t);
            }

            botOccupiedTeams.remove(team);
            playerTeams.remove(bot);
            bots.remove(bot);
            botAIs.remove(bot);
            botRespawnQueue.remove(bot);
            try { bot.discard(); } catch (Throwable ignored) {}
            broadcast("§c" + botName + " was eliminated!");
            checkWinConditionCompletely();
        } else {
            // Bed still stands: park the bot as spectator until its respawn timer runs out
            bot.setHealth(20.0F);
            // Unlike the void case, the bot is not moved. It stays where it died as a spectator
            // until tickBotRespawnQueue brings it back.
            bot.setDeltaMovement(0.0D, 0.0D, 0.0D);
            bot.setGameMode(GameType.SPECTATOR);
            botRespawnQueue.put(bot, 5);
        }
    }

    /**
     * Reads the master offsets from the RED entry of npcs: element 0 is the item shop offset and
     * element 1 the upgrades offset, both relative to the RED bed. For each team with a cached
     * bed, the offsets are rotated like spawn offsets, added to that team's bed, and two facing
     * keepers are spawned. Nothing is spawned when the RED list or the RED bed is missing.
     */
    public void spawnProtectedVillagersForBed(ServerLevel level) {
        if (currentMapConfig == null || currentMapConfig.npcs == null) {
            return;
        }

        // The value is untyped, so it is checked to be a list of at least two elements before use.
        Object redNpcDataObj = currentMapConfig.npcs.get("RED");
        if (!(redNpcDataObj instanceof List<?>) || ((List<?>) redNpcDataObj).size() < 2) {
            LOGGER.error("Master RED NPC configuration is missing or invalid in map JSON!");
            return;
        }

        List<?> redNpcList = (List<?>) redNpcDataObj;
        BlockPos redRelShop = parseOffset(redNpcList.get(0));
        BlockPos redRelUpgrades = parseOffset(redNpcList.get(1));

        if (redRelShop == null || redRelUpgrades == null) {
            return;
        }

        BlockPos redBedPos = cachedBeds.get(TeamColor.RED);
        if (redBedPos == null) {
            return;
        }

        for (TeamColor team : TeamColor.values()) {
            BlockPos teamBedPos = cachedBeds.get(team);
            if (teamBedPos == null) continue;

            BlockPos relShop = rotateOffsetForTeam(redRelShop, team);
            BlockPos relUpgrades = rotateOffsetForTeam(redRelUpgrades, team);

            BlockPos shopPos = new BlockPos(
                    teamBedPos.getX() + relShop.getX(),
                    teamBedPos.getY() + relShop.getY(),
                    teamBedPos.getZ() + relShop.getZ()
            );

            BlockPos upgradesPos = new BlockPos(
                    teamBedPos.getX() + relUpgrades.getX(),
                    teamBedPos.getY() + relUpgrades.getY(),
                    teamBedPos.getZ() + relUpgrades.getZ()
            );

            // Each keeper is turned toward the other, so the pair face each other.
            spawnFacingShopKeeper(level, shopPos, upgradesPos, Component.literal("Item Shop"), (lvl, player, name) -> openItemShopMenu(lvl, player, name));
            spawnFacingShopKeeper(level, upgradesPos, shopPos, Component.literal("Upgrades"), (lvl, player, name) -> openUpgradesMenu(lvl, player, name));
        }
    }

    /**
     * Builds a silent, invulnerable, AI-less mob of villager type that opens a menu on
     * interaction. It is placed at the block centre and turned toward lookAtPos.
     */
    private void spawnFacingShopKeeper(ServerLevel level, BlockPos pos, BlockPos lookAtPos, Component name, ShopMenuOpener menuOpener) {
        Mob mob = new Mob(EntityType.VILLAGER, level) {
            @Override protected SoundEvent getAmbientSound() { return null; }
            @Override protected SoundEvent getHurtSound(DamageSource source) { return null; }
            @Override protected SoundEvent getDeathSound() { return null; }

            // The menu opens only on the server, but SUCCESS is returned on both sides.
            @Override
            public InteractionResult mobInteract(Player player, InteractionHand hand) {
                if (!level.isClientSide()) {
                    menuOpener.open(level, player, name);
                }
                return InteractionResult.SUCCESS;
            }
        };

        double x = pos.getX() + 0.5;
        double y = pos.getY();
        double z = pos.getZ() + 0.5;
        mob.setPos(x, y, z);

        double targetX = lookAtPos.getX() + 0.5;
        double targetZ = lookAtPos.getZ() + 0.5;
        double dx = targetX - x;
        double dz = targetZ - z;
        // atan2(dz, dx) gives the angle from +X, and subtracting 90 converts it to Minecraft yaw,
        // where 0 faces +Z. Example: a target straight along +Z (dx 0, dz 3) gives 90 - 90 = 0.
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        mob.setYRot(yaw);
        mob.setYHeadRot(yaw);

        mob.setInvulnerable(true);
        mob.setNoAi(true);
        // Persistence keeps the keeper from despawning.
        mob.setPersistenceRequired();

        if (mob instanceof Villager villager) {
            Holder<VillagerType> villagerType =
                    BuiltInRegistries.VILLAGER_TYPE.getOrThrow(VillagerType.PLAINS);
            Holder<VillagerProfession> noneProfession =
                    BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NONE);

            villager.setVillagerData(new VillagerData(
                    villagerType,
                    noneProfession,
                    1
            ));
        }

        mob.setCustomName(name);
        mob.setCustomNameVisible(true);

        level.addFreshEntity(mob);
    }

    /**
     * Accepts a list of at least three numbers and truncates each to an int, since parsed JSON
     * numbers may be floating point. Example: [2.0, 0.0, -3.0] becomes (2, 0, -3). Anything else
     * gives null.
     */
    private BlockPos parseOffset(Object npcDataObj) {
        if (npcDataObj instanceof List<?> list && list.size() >= 3) {
            try {
                int x = ((Number) list.get(0)).intValue();
                int y = ((Number) list.get(1)).intValue();
                int z = ((Number) list.get(2)).intValue();
                return new BlockPos(x, y, z);
            } catch (ClassCastException e) {
                return null;
            }
        }
        return null;
    }

    private String parseName(Object npcDataObj, String defaultName) {
        return defaultName + " Shop";
    }

    /**
     * Spawns a real Villager with a plains toolsmith profession at level 2, frozen and
     * invulnerable. The name is shown only when customName is not empty.
     */
    public void spawnCustomShopKeeper(ServerLevel level, BlockPos pos, TeamColor team, String customName) {
        Villager shopVillager =
                new Villager(EntityType.VILLAGER, level);

        shopVillager.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        shopVillager.setNoAi(true);
        shopVillager.setInvulnerable(true);
        shopVillager.setPersistenceRequired();

        Holder<VillagerType> villagerType =
                BuiltInRegistries.VILLAGER_TYPE.getOrThrow(VillagerType.PLAINS);

        Holder<VillagerProfession> villagerProfession =
                BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.TOOLSMITH);

        shopVillager.setVillagerData(new VillagerData(
                villagerType,
                villagerProfession,
                2
        ));

        if (customName != null && !customName.isEmpty()) {
            shopVillager.setCustomName(Component.literal(customName));
            shopVillager.setCustomNameVisible(true);
        }

        level.addFreshEntity(shopVillager);
    }

    /**
     * Handles trapped chests only. The chest is removed, and a pop-up tower is built from its
     * position, facing the player's horizontal direction, in the player's team wool.
     */
    public static void handleChestPlacement(ServerLevel level, ServerPlayer player, BlockPos chestPos, BlockState placedBlock) {
        if (!placedBlock.is(Blocks.TRAPPED_CHEST)) return;


        level.setBlock(chestPos, Blocks.AIR.defaultBlockState(), 3);


        Direction facing = player.getDirection();


        BlockState teamWool = PopUpTowerManager.getTeamWoolColor(player);


        PopUpTowerManager.runTowerAnimation(level, chestPos, facing, teamWool);
    }

    public static boolean teamHasBed(TeamColor team) {
        return false;
    }

    /**
     * A team counts only when it has at least one entry in playerTeams, and then only when some
     * member is not spectating or its bed still stands.
     */
    public int getLivingTeamsCount() {
        int count = 0;
        for (TeamColor team : TeamColor.values()) {
            List<ServerPlayer> teamPlayers = getPlayersOnTeam(team);
            if (!teamPlayers.isEmpty()) {
                boolean hasLivingPlayers = teamPlayers.stream().anyMatch(p -> !p.isSpectator());
                boolean hasBed = cachedBeds.containsKey(team);
                if (hasLivingPlayers || hasBed) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Builds a new list on each call by scanning playerTeams, so bots are included and the order
     * follows the map.
     */
    public static List<ServerPlayer> getPlayersOnTeam(TeamColor team) {
        List<ServerPlayer> list = new ArrayList<>();
        for (Map.Entry<ServerPlayer, TeamColor> entry : playerTeams.entrySet()) {
            if (entry.getValue() == team) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    /**
     * A static win check using the same rules as getLivingTeamsCount. With one team left it calls
     * triggerVictory; with none left it shows everyone a draw title and schedules
     * HypixelMod.clearGame. It does nothing before the game starts, after it ends, or without a
     * stored server.
     */
    public static void checkWinCondition() {

        if (!started || isGameOver) {
            return;
        }


        List<TeamColor> activeTeams = new ArrayList<>();

        for (TeamColor team : TeamColor.values()) {
            List<ServerPlayer> teamPlayers = getPlayersOnTeam(team);

            if (!teamPlayers.isEmpty()) {

                boolean hasLivingPlayers = teamPlayers.stream().anyMatch(p -> !p.isSpectator());


                boolean hasBed = cachedBeds.containsKey(team);


                if (hasLivingPlayers || hasBed) {
                    activeTeams.add(team);
                }
            }
        }

        if (activeTeams.size() == 1 && staticServer != null) {
            TeamColor winningTeam = activeTeams.get(0);
            triggerVictory(winningTeam);
        } else if (activeTeams.isEmpty() && staticServer != null) {
            isGameOver = true;
            for (ServerPlayer player : staticServer.getPlayerList().getPlayers()) {
                player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§c§lDRAW")));
                player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§7No teams survived!")));
            }
            // The timer thread is a daemon, so it does not keep the JVM alive. After 5000 ms it
            // hands clearGame back through execute, so clearGame runs on the server thread rather
            // than the timer thread.
            staticServer.execute(() -> {
                MinecraftServer srv = staticServer;
                new Timer(true).schedule(new TimerTask() {
                    @Override
                    public void run() {
                        srv.execute(HypixelMod::clearGame);
                    }
                }, 5000L);
            });
        }
    }
    /**
     * isGameOver is set before the server check, so later win checks stop even if no server is
     * stored. Winners are those whose playerTeams entry equals winningTeam; everyone else sees the
     * game over title.
     */
    private static void triggerVictory(TeamColor winningTeam) {
        isGameOver = true;

        if (staticServer == null) return;


        for (ServerPlayer player : staticServer.getPlayerList().getPlayers()) {

            boolean isWinner = playerTeams.get(player) == winningTeam;

            String titleText = isWinner ? "§6§lVICTORY!" : "§c§lGAME OVER!";
            String subtitleText = isWinner ? "§eYour team won the Bedwars match!" : "§7Team " + winningTeam.name() + " won!";


            player.connection.send(new ClientboundSetTitleTextPacket(Component.literal(titleText)));
            player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(subtitleText)));
        }


        staticServer.execute(() -> {
            MinecraftServer srv = staticServer;
            new Timer(true).schedule(new TimerTask() {
                @Override
                public void run() {

                    srv.execute(HypixelMod::clearGame);
                }
            }, 5000);
        });
    }

    // ─────────────────────────────────────────────
    // MENUS & SHOP SYSTEM
    // ─────────────────────────────────────────────

    public class BedWarsShopMenu extends ChestMenu {

        /**
         * A per-player shop view. It is non-static, so creating one needs an enclosing
         * BedwarsGame. Every tab switch and some purchases open a fresh instance, which rebuilds
         * all 54 slots from scratch.
         */
        private final ServerLevel level;
        private final Component menuName;
        private final Player shopPlayer;
        private final int currentTabIndex;

        public BedWarsShopMenu(int containerId, Inventory playerInventory, ServerLevel level, Component menuName, int tabIndex) {


            // A 9 by 6 chest view backed by a fresh 54-slot container, so the shop items exist
            // only in this menu.
            super(MenuType.GENERIC_9x6, containerId, playerInventory, new SimpleContainer(54), 6);
            this.level = level;
            this.menuName = menuName;
            this.shopPlayer = playerInventory.player;
            this.currentTabIndex = tabIndex;


            // Shop slots never hand out their item: the top row switches tabs, the lower rows buy
            for (int i = 0; i < 54; i++) {
                // Each of the 54 container slots is swapped for one whose mayPickup acts as a
                // click handler: slots 0 to 8 switch tabs and slots 19 to 53 buy. Every slot
                // refuses the pickup, so shop items never leave the menu.
                final Slot originalSlot = this.slots.get(i);
                final int slotIndex = i;


                this.slots.set(i, new Slot(originalSlot.container, originalSlot.index, originalSlot.x, originalSlot.y) {
                    @Override
                    public boolean mayPickup(Player player) {

                        if (slotIndex >= 54) {
                            return true;
                        }


                        if (slotIndex >= 0 && slotIndex <= 8) {
                            if (!level.isClientSide()) {

                                // The slot index is the tab index, so clicking slot 3 opens the
                                // Tools tab.
                                openTabbedShopMenu(level, player, menuName, slotIndex);
                            }
                        }

                        else if (slotIndex >= 19 && slotIndex <= 53) {
                            if (!level.isClientSide()) {

                                ItemStack clickedShopItem = getItem();
                                if (!clickedShopItem.isEmpty()) {

                                    // Purchases run only on the server, and only for a slot that
                                    // is not empty.
                                    handlePurchase(player, clickedShopItem, slotIndex);
                                }
                            }
                        }


                        return false;
                    }
                });
            }


            populateShopContents(tabIndex);
        }



        /**
         * Returns wool in the player's team colour with the bought count, or white wool when the
         * player has no team or is not a ServerPlayer.
         */
        private ItemStack getTeamColoredWool(Player player, int count) {
            TeamColor team = null;
            if (player instanceof ServerPlayer sp) team = playerTeams.get(sp);
            Item wool = team != null ? team.getWoolItem() : Items.WHITE_WOOL;
            return new ItemStack(wool, count);
        }

        private ItemStack getTeamColoredTerracotta(Player player, int count) {
            TeamColor team = null;
            if (player instanceof ServerPlayer sp) team = playerTeams.get(sp);
            Item terracotta = team != null ? team.getTerracottaItem() : Items.WHITE_TERRACOTTA;
            return new ItemStack(terracotta, count);
        }

        private ItemStack getTeamColoredGlass(Player player, int count) {
            TeamColor team = null;
            if (player instanceof ServerPlayer sp) team = playerTeams.get(sp);
            Item glass = team != null ? team.getGlassItem() : Items.WHITE_STAINED_GLASS;
            return new ItemStack(glass, count);
        }

        /**
         * Shift-clicking a shop slot moves nothing, while shift-clicks in the player's own
         * inventory keep the default chest behaviour.
         */
        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            if (index < 54) {
                return ItemStack.EMPTY;
            }
            return super.quickMoveStack(player, index);
        }

        /**
         * The menu is never closed by distance or validity checks.
         */
        @Override
        public boolean stillValid(Player player) {
            return true;
        }

        /**
         * Fills row 0 with the eight tab icons and the chosen tab's goods from slot 19 onward.
         * Each good carries a first lore line of the form Cost: N Currency, which handlePurchase
         * parses back, so the displayed price is the one charged.
         */
        private void populateShopContents(int tabIndex) {
            HolderLookup.Provider registries = level.registryAccess();
            Holder<Enchantment> unbreakingHolder = registries.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.UNBREAKING);
            Holder<Enchantment> knockbackHolder = registries.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.KNOCKBACK);
            Holder<Enchantment> powerHolder = registries.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.POWER);
            Holder<Enchantment> punchHolder = registries.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.PUNCH);
            Holder<Enchantment> efficiencyHolder = registries.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.EFFICIENCY);

            ItemStack quickBuyIcon = new ItemStack(Items.NETHER_STAR);
            quickBuyIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Quick Buy").withStyle(ChatFormatting.YELLOW));
            // The selected tab's icon gets Unbreaking I, which adds the enchantment glint.
            if (tabIndex == 0) quickBuyIcon.enchant(unbreakingHolder, 1);
            getSlot(0).set(quickBuyIcon);

            ItemStack weaponsIcon = new ItemStack(Items.IRON_SWORD);
            weaponsIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Weapons").withStyle(ChatFormatting.YELLOW));
            if (tabIndex == 1) weaponsIcon.enchant(unbreakingHolder, 1);
            getSlot(1).set(weaponsIcon);

            ItemStack armorIcon = new ItemStack(Items.IRON_CHESTPLATE);
            armorIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Armor").withStyle(ChatFormatting.YELLOW));
            if (tabIndex == 2) armorIcon.enchant(unbreakingHolder, 1);
            getSlot(2).set(armorIcon);

            ItemStack toolsIcon = new ItemStack(Items.WOODEN_PICKAXE);
            toolsIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Tools").withStyle(ChatFormatting.YELLOW));
            if (tabIndex == 3) toolsIcon.enchant(unbreakingHolder, 1);
            getSlot(3).set(toolsIcon);

            ItemStack bowsIcon = new ItemStack(Items.BOW);
            bowsIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Bows").withStyle(ChatFormatting.YELLOW));
            if (tabIndex == 4) bowsIcon.enchant(unbreakingHolder, 1);
            getSlot(4).set(bowsIcon);

            ItemStack blocksIcon = new ItemStack(Items.WHITE_WOOL);
            blocksIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Blocks").withStyle(ChatFormatting.YELLOW));
            if (tabIndex == 5) blocksIcon.enchant(unbreakingHolder, 1);
            getSlot(5).set(blocksIcon);

            ItemStack utilitiesIcon = new ItemStack(Items.ENDER_PEARL);
            utilitiesIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Utilities").withStyle(ChatFormatting.YELLOW));
            if (tabIndex == 6) utilitiesIcon.enchant(unbreakingHolder, 1);
            getSlot(6).set(utilitiesIcon);

            ItemStack potionsIcon = new ItemStack(Items.BREWING_STAND);
            potionsIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Potions").withStyle(ChatFormatting.YELLOW));
            if (tabIndex == 7) potionsIcon.enchant(unbreakingHolder, 1);
            getSlot(7).set(potionsIcon);

            // Tab 0 repeats goods from the other tabs.
            if (tabIndex == 0) {
                getSlot(19).set(createShopItem(Items.STONE_SWORD, "10 Iron"));
                getSlot(20).set(createShopItem(Items.IRON_SWORD, "7 Gold"));
                getSlot(21).set(createShopItem(Items.GOLDEN_APPLE, "3 Gold"));
                getSlot(22).set(createShopItem(Items.WHITE_WOOL, 16, "4 Iron"));
                getSlot(23).set(createShopItem(Items.ENDER_PEARL, "4 Emeralds"));
                getSlot(24).set(createShopItem(Items.ORANGE_TERRACOTTA, 16, "12 Emeralds"));
                getSlot(25).set(createShopItem(Items.GOLDEN_APPLE, "3 Gold"));

            } else if (tabIndex == 1) {
                getSlot(19).set(createShopItem(Items.STONE_SWORD, "10 Iron"));
                getSlot(20).set(createShopItem(Items.IRON_SWORD, "7 Gold"));
                getSlot(21).set(createShopItem(Items.DIAMOND_SWORD, "3 Emeralds"));
                ItemStack kbStick = new ItemStack(Items.STICK);
                kbStick.enchant(knockbackHolder, 5);
                kbStick.set(DataComponents.CUSTOM_NAME, Component.literal("Knockback V Stick").withStyle(ChatFormatting.RED));
                setLore(kbStick, "5 Gold");
                getSlot(22).set(kbStick);

            } else if (tabIndex == 2) {
                // Boots stand for a full armour set. parseCost removes the (Permanent) note before
                // the price is read.
                ItemStack chainArmor = createShopItem(Items.CHAINMAIL_BOOTS, "24 Iron (Permanent)");
                chainArmor.set(DataComponents.CUSTOM_NAME,Component.literal("Chainmail Armor").withStyle(ChatFormatting.WHITE));
                getSlot(19).set(chainArmor);

                ItemStack ironArmor = createShopItem(Items.IRON_BOOTS, "12 Gold (Permanent)");
                ironArmor.set(DataComponents.CUSTOM_NAME,Component.literal("Iron Armor").withStyle(ChatFormatting.WHITE));
                getSlot(20).set(ironArmor);

                ItemStack diamondArmor = createShopItem(Items.DIAMOND_BOOTS, "6 Emeralds (Permanent)");
                diamondArmor.set(DataComponents.CUSTOM_NAME,Component.literal("Diamond Armor").withStyle(ChatFormatting.AQUA));
                getSlot(21).set(diamondArmor);

            } else if (tabIndex == 3) {
                // The Tools tab offers the next tier above what the player holds. Example: holding
                // an iron pickaxe gives tier 3, so slot 19 shows a golden pickaxe with Efficiency
                // III for 3 emeralds. Tier 5 shows a Max Tier Reached item with no lore, which
                // handlePurchase ignores because it carries no cost.
                int pickaxeTier = getPlayerPickaxeTier(shopPlayer);
                int axeTier = getPlayerAxeTier(shopPlayer);

                if (pickaxeTier == 1) { ItemStack i = new ItemStack(Items.WOODEN_PICKAXE); i.enchant(efficiencyHolder, 1); setLore(i, "10 Iron"); getSlot(19).set(i); }
                else if (pickaxeTier == 2) { ItemStack i = new ItemStack(Items.IRON_PICKAXE); i.enchant(efficiencyHolder, 2); setLore(i, "6 Gold"); getSlot(19).set(i); }
                else if (pickaxeTier == 3) { ItemStack i = new ItemStack(Items.GOLDEN_PICKAXE); i.enchant(efficiencyHolder, 3); setLore(i, "3 Emeralds"); getSlot(19).set(i); }
                else if (pickaxeTier == 4) { ItemStack i = new ItemStack(Items.DIAMOND_PICKAXE); i.enchant(efficiencyHolder, 4); setLore(i, "6 Emeralds"); getSlot(19).set(i); }
                else { ItemStack i = new ItemStack(Items.DIAMOND_PICKAXE); i.enchant(efficiencyHolder, 4); i.set(DataComponents.CUSTOM_NAME, Component.literal("Max Tier Reached").withStyle(ChatFormatting.RED)); getSlot(19).set(i); }

                if (axeTier == 1) { ItemStack i = new ItemStack(Items.WOODEN_AXE); i.enchant(efficiencyHolder, 1); setLore(i, "10 Iron"); getSlot(20).set(i);
                } else if (axeTier == 2) { ItemStack i = new ItemStack(Items.IRON_AXE); i.enchant(efficiencyHolder, 2); setLore(i, "6 Gold"); getSlot(20).set(i);
                } else if (axeTier == 3) { ItemStack i = new ItemStack(Items.GOLDEN_AXE); i.enchant(efficiencyHolder, 3); setLore(i, "3 Emeralds"); getSlot(20).set(i);
                } else if (axeTier == 4) { ItemStack i = new ItemStack(Items.DIAMOND_AXE); i.enchant(efficiencyHolder, 4); setLore(i, "6 Emeralds"); getSlot(20).set(i);
                } else { ItemStack i = new ItemStack(Items.DIAMOND_AXE); i.enchant(efficiencyHolder, 4); i.set(DataComponents.CUSTOM_NAME, Component.literal("Max Tier Reached").withStyle(ChatFormatting.RED)); getSlot(20).set(i); }

                // Owned shears appear as Already Owned with no lore, so clicking them buys
                // nothing.
                if (!hasPlayerShears(shopPlayer)) { getSlot(21).set(createShopItem(Items.SHEARS, "20 Iron (Permanent)"));
                } else { ItemStack i = new ItemStack(Items.SHEARS); i.set(DataComponents.CUSTOM_NAME, Component.literal("Already Owned").withStyle(ChatFormatting.GREEN)); getSlot(21).set(i); }

            } else if (tabIndex == 4) {
                getSlot(19).set(createShopItem(Items.BOW, "12 Gold"));
                ItemStack powerBow = new ItemStack(Items.BOW); powerBow.enchant(powerHolder, 1); powerBow.set(DataComponents.CUSTOM_NAME, Component.literal("Power Bow").withStyle(ChatFormatting.GOLD)); setLore(powerBow, "24 Gold"); getSlot(20).set(powerBow);
                // The Punch Bow carries Power II as well as Punch II.
                ItemStack punchBow = new ItemStack(Items.BOW); punchBow.enchant(powerHolder, 2); punchBow.enchant(punchHolder, 2); punchBow.set(DataComponents.CUSTOM_NAME, Component.literal("Punch Bow").withStyle(ChatFormatting.GOLD)); setLore(punchBow, "6 Emeralds"); getSlot(21).set(punchBow);
                getSlot(22).set(createShopItem(Items.ARROW, 8, "2 Gold"));

            } else if (tabIndex == 5) {
                getSlot(19).set(createShopItem(Items.WHITE_WOOL, 16, "4 Iron"));
                getSlot(20).set(createShopItem(Items.ORANGE_TERRACOTTA, 16, "12 Iron"));
                getSlot(21).set(createShopItem(Items.WHITE_STAINED_GLASS, 4, "12 Iron"));
                getSlot(22).set(createShopItem(Items.LADDER, 16, "4 Iron"));
                getSlot(23).set(createShopItem(Items.END_STONE, 12, "24 Iron"));
                getSlot(24).set(createShopItem(Items.OBSIDIAN, 4, "4 Emeralds"));

            } else if (tabIndex == 6) {
                getSlot(19).set(createShopItem(Items.GOLDEN_APPLE, "3 Gold"));
                getSlot(20).set(createShopItem(Items.TNT, "8 Gold"));
                getSlot(21).set(createShopItem(Items.ENDER_PEARL, "4 Emeralds"));
                getSlot(22).set(createShopItem(Items.WATER_BUCKET, "6 Gold"));
                ItemStack fireCharge = new ItemStack(Items.FIRE_CHARGE);
                fireCharge.set(DataComponents.CUSTOM_NAME, Component.literal("FireBall").withStyle(ChatFormatting.RED));
                setLore(fireCharge, "40 Iron");
                getSlot(23).set(fireCharge);

                // A renamed snowball stands for the Bedbug and an egg for the Bridge Egg.
                ItemStack bedbug = new ItemStack(Items.SNOWBALL);
                bedbug.set(DataComponents.CUSTOM_NAME, Component.literal("Bedbug").withStyle(ChatFormatting.GRAY));
                setLore(bedbug, "24 Iron");
                getSlot(24).set(bedbug);

                ItemStack bridgeEgg = new ItemStack(Items.EGG);
                bridgeEgg.set(DataComponents.CUSTOM_NAME, Component.literal("Bridge Egg").withStyle(ChatFormatting.AQUA));
                setLore(bridgeEgg, "1 Emerald");
                getSlot(25).set(bridgeEgg);

                ItemStack protector = new ItemStack(Items.IRON_GOLEM_SPAWN_EGG);
                protector.set(DataComponents.CUSTOM_NAME,Component.literal("Golem Protector").withStyle(ChatFormatting.GREEN));
                setLore(protector,"120 Iron");
                getSlot(28).set(protector);

                ItemStack compactPopupTower = new ItemStack(Items.TRAPPED_CHEST);
                compactPopupTower.set(DataComponents.CUSTOM_NAME,Component.literal("Compact Popup Tower").withStyle(ChatFormatting.GRAY));
                setLore(compactPopupTower,"24 Iron");
                getSlot(29).set(compactPopupTower);

                ItemStack sponge = new ItemStack(Items.SPONGE,6);
                sponge.set(DataComponents.CUSTOM_NAME,Component.literal("Sponge").withStyle(ChatFormatting.GRAY));
                setLore(sponge,"3 Gold");
                getSlot(30).set(sponge);

                ItemStack magicMilk = new ItemStack(Items.MILK_BUCKET);
                magicMilk.set(DataComponents.CUSTOM_NAME,Component.literal("MAGIC MILK").withStyle(ChatFormatting.GRAY));
                setLore(magicMilk,"4 Gold");
                getSlot(31).set(magicMilk);


            } else if (tabIndex == 7) {
                ItemStack jumpPotion = new ItemStack(Items.SPLASH_POTION);
                // Each splash potion takes its contents from the vanilla potion registry.
                jumpPotion.set(DataComponents.POTION_CONTENTS, new PotionContents(BuiltInRegistries.POTION.wrapAsHolder(Potions.LEAPING.value())));
                jumpPotion.set(DataComponents.CUSTOM_NAME, Component.literal("Splash Potion of Leaping").withStyle(ChatFormatting.GREEN));
                setLore(jumpPotion, "1 Emerald");
                getSlot(19).set(jumpPotion);

                ItemStack strengthPotion = new ItemStack(Items.SPLASH_POTION);
                strengthPotion.set(DataComponents.POTION_CONTENTS, new PotionContents(BuiltInRegistries.POTION.wrapAsHolder(Potions.STRENGTH.value())));
                strengthPotion.set(DataComponents.CUSTOM_NAME, Component.literal("Splash Potion of Strength").withStyle(ChatFormatting.DARK_RED));
                setLore(strengthPotion, "1 Emerald");
                getSlot(20).set(strengthPotion);

                ItemStack invisPotion = new ItemStack(Items.SPLASH_POTION);
                invisPotion.set(DataComponents.POTION_CONTENTS, new PotionContents(BuiltInRegistries.POTION.wrapAsHolder(Potions.INVISIBILITY.value())));
                invisPotion.set(DataComponents.CUSTOM_NAME, Component.literal("Splash Potion of Invisibility").withStyle(ChatFormatting.WHITE));
                setLore(invisPotion, "2 Emeralds");
                getSlot(21).set(invisPotion);
            }
        }

        /**
         * The purchase flow reads the cost from the first lore line, parses it, takes the
         * currency, then hands the item over according to its kind. Currency is taken before the
         * kind is checked. Example: White Wool 16 for 4 Iron removes 4 iron and gives 16 wool in
         * the team colour.
         */
        private void handlePurchase(Player player, ItemStack item, int slotIndex) {
            Item rawItem = item.getItem();
            String itemName = item.getHoverName().getString();
            String costText = getCostText(item);

            // Items without a cost line, such as the Max Tier Reached and Already Owned displays,
            // stop here.
            if (costText == null) return;
            CurrencyCost cost = parseCost(costText);
            if (cost == null) return;

            if (itemName.contains("Permanent") || itemName.contains("Already Owned") || itemName.contains("Max Tier Reached")) return;

            if (!hasAndRemoveCurrency(player, cost.currencyItem, cost.amount)) {
                player.sendSystemMessage(Component.literal("Not enough " + cost.currencyName + "!").withStyle(ChatFormatting.RED));
                return;
            }

            ItemStack itemToGive = item.copy();
            // The copy drops the cost lore, so the bought item shows no price.
            itemToGive.remove(DataComponents.LORE);

            // Blocks shown in white or orange are swapped for the buyer's team colour, keeping the
            // same count.
            if (rawItem == Items.WHITE_WOOL) { itemToGive = getTeamColoredWool(player, item.getCount()); }
            else if (rawItem == Items.ORANGE_TERRACOTTA) { itemToGive = getTeamColoredTerracotta(player, item.getCount()); }
            else if (rawItem == Items.WHITE_STAINED_GLASS) { itemToGive = getTeamColoredGlass(player, item.getCount()); }

            // Armour goes straight onto the body, and nothing enters the inventory.
            if (isArmorItem(rawItem)) {
                handleArmorPurchase(player, rawItem);
                player.sendSystemMessage(Component.literal("Successfully purchased " + itemName).withStyle(ChatFormatting.GREEN));
                return;
            }

            String itemStrName = rawItem.toString().toLowerCase();

            if (itemStrName.contains("sword")) {
                handleSwordPurchase(player, itemToGive);
                player.sendSystemMessage(Component.literal("Successfully purchased " + itemName).withStyle(ChatFormatting.GREEN));
                return;
            }
            // Tool purchases reopen the current tab so the Tools tab shows the next tier.
            if (itemStrName.contains("pickaxe")) {
                handleToolPurchase(player, itemToGive, ToolType.PICKAXE);
                player.sendSystemMessage(Component.literal("Successfully purchased " + itemName).withStyle(ChatFormatting.GREEN));
                openTabbedShopMenu(level, player, menuName, currentTabIndex);
                return;
            }
            // pickaxe also contains axe, so the pickaxe check comes first and this one excludes
            // it.
            if (itemStrName.contains("axe") && !itemStrName.contains("pickaxe")) {
                handleToolPurchase(player, itemToGive, ToolType.AXE);
                player.sendSystemMessage(Component.literal("Successfully purchased " + itemName).withStyle(ChatFormatting.GREEN));
                openTabbedShopMenu(level, player, menuName, currentTabIndex);
                return;
            }
            if (rawItem == Items.SHEARS) {
                if (!player.getInventory().contains(new ItemStack(Items.SHEARS))) {
                    player.getInventory().add(itemToGive);
                    player.sendSystemMessage(Component.literal("Successfully purchased " + itemName).withStyle(ChatFormatting.GREEN));
                    openTabbedShopMenu(level, player, menuName, currentTabIndex);
                }
                return;
            }

            // When the inventory is full, the item is dropped at the player's feet.
            if (!player.getInventory().add(itemToGive)) {
                player.drop(itemToGive, false);
            }
            player.sendSystemMessage(Component.literal("Successfully purchased " + itemName).withStyle(ChatFormatting.GREEN));
        }

        // Tier of the next pickaxe on offer; 5 means the player already has the best one.
        private int getPlayerPickaxeTier(Player player) {
            Inventory inv = player.getInventory();
            // Wooden, iron and golden pickaxes give 2, 3 and 4, the highest one held wins, and any
            // diamond pickaxe returns 5 at once. A stone pickaxe is not recognised, so it leaves
            // the tier at 1.
            int tier = 1;
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (!stack.isEmpty()) {
                    if (stack.is(Items.DIAMOND_PICKAXE)) return 5;
                    if (stack.is(Items.GOLDEN_PICKAXE)) tier = Math.max(tier, 4);
                    else if (stack.is(Items.IRON_PICKAXE)) tier = Math.max(tier, 3);
                    else if (stack.is(Items.WOODEN_PICKAXE)) tier = Math.max(tier, 2);
                }
            }
            return tier;
        }

        // Tier of the next axe on offer; 5 means the player already has the best one.
        private int getPlayerAxeTier(Player player) {
            Inventory inv = player.getInventory();
            int tier = 1;
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (!stack.isEmpty()) {
                    // Axes are found by a description id that contains axe but not pickaxe, then
                    // graded the same way as pickaxes.
                    String name = stack.getItem().getDescriptionId().toLowerCase();
                    if (name.contains("axe") && !name.contains("pickaxe")) {
                        if (stack.is(Items.DIAMOND_AXE)) return 5;
                        if (stack.is(Items.GOLDEN_AXE)) tier = Math.max(tier, 4);
                        else if (stack.is(Items.IRON_AXE)) tier = Math.max(tier, 3);
                        else if (stack.is(Items.WOODEN_AXE)) tier = Math.max(tier, 2);
                    }
                }
            }
            return tier;
        }

        /**
         * Scans the full container, so shears in any slot count.
         */
        private boolean hasPlayerShears(Player player) {
            Inventory inv = player.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                if (inv.getItem(i).is(Items.SHEARS)) return true;
            }
            return false;
        }

        public enum ToolType { PICKAXE, AXE }

        /**
         * A parsed price: the currency item to remove, the amount, and the word used in the
         * not-enough message.
         */
        private static class CurrencyCost {
            final Item currencyItem;
            final int amount;
            final String currencyName; // "Iron", "Gold", "Emeralds" for message

            CurrencyCost(Item currencyItem, int amount, String currencyName) {
                this.currencyItem = currencyItem;
                this.amount = amount;
                this.currencyName = currencyName;
            }
        }

        // ====================== HELPER METHODS FOR DYNAMIC COST PARSING ======================

        private String getCostText(ItemStack item) {
            // Only the first lore line is read, and it must start with Cost: followed by the
            // price. Example: Cost: 24 Iron (Permanent) returns 24 Iron (Permanent).
            ItemLore loreComponent = item.get(DataComponents.LORE);
            if (loreComponent != null && !loreComponent.lines().isEmpty()) {
                String fullText = loreComponent.lines().get(0).getString();
                if (fullText.startsWith("Cost: ")) {
                    return fullText.substring(6).trim();
                }
            }
            return null;
        }

        /**
         * Turns a price such as 4 Emeralds into a currency and an amount. Parenthesised notes are
         * cut first; the first word must then be an integer and the second must start with iron,
         * gold or emerald. Example: 24 Iron (Permanent) becomes 24 Iron, meaning 24 iron ingots.
         * An unknown currency or a non-numeric amount returns null, which cancels the purchase.
         */
        private CurrencyCost parseCost(String costText) {
            // Remove any parenthesized suffix
            String cleanText = costText.replaceAll("\\s*\\(.*?\\)", "").trim();

            String[] parts = cleanText.split(" ");
            if (parts.length < 2) {
                return null;
            }
            int amount;
            try {
                amount = Integer.parseInt(parts[0]);
            } catch (NumberFormatException e) {
                return null;
            }
            String type = parts[1].toLowerCase();

            Item currencyItem;
            String currencyName;

            if (type.startsWith("iron")) {
                currencyItem = Items.IRON_INGOT;
                currencyName = "Iron";
            } else if (type.startsWith("gold")) {
                currencyItem = Items.GOLD_INGOT;
                currencyName = "Gold";
            } else if (type.startsWith("emerald")) {
                currencyItem = Items.EMERALD;
                currencyName = "Emeralds";
            } else {
                return null;
            }

            return new CurrencyCost(currencyItem, amount, currencyName);
        }

        /**
         * All or nothing: the total across every slot is counted first, so nothing is removed on a
         * shortfall. Stacks are then shrunk in slot order. Example: stacks of 3 and 5 iron with a
         * cost of 6 empty the first stack and leave 2 in the second.
         */
        private boolean hasAndRemoveCurrency(Player player, Item currencyItem, int requiredAmount) {
            Inventory inv = player.getInventory();
            int totalFound = 0;

            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.is(currencyItem)) {
                    totalFound += stack.getCount();
                }
            }

            if (totalFound < requiredAmount) {
                return false;
            }

            // Remove the currency
            int remainingToRemove = requiredAmount;
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.is(currencyItem)) {
                    int toRemove = Math.min(stack.getCount(), remainingToRemove);
                    stack.shrink(toRemove);
                    remainingToRemove -= toRemove;
                    if (remainingToRemove <= 0) break;
                }
            }

            return true;
        }

        /**
         * Boots bring their matching leggings, so one purchase fills both slots and replaces
         * whatever was worn there. Helmet and chestplate are left alone.
         */
        private void handleArmorPurchase(Player player, Item newArmorItem) {
            String name = newArmorItem.toString().toLowerCase();

            if (name.contains("boots")) {
                player.setItemSlot(EquipmentSlot.FEET, new ItemStack(newArmorItem));
                Item correspondingLeggings = getMatchingLeggings(newArmorItem);
                if (correspondingLeggings != null) {
                    player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(correspondingLeggings));
                }
            } else if (name.contains("leggings") || name.contains("pants")) {
                player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(newArmorItem));
            }
        }

        /**
         * Only slots 0 to 35 are searched. The first wooden sword is replaced; otherwise the sword
         * is added, or dropped when the inventory is full.
         */
        private void handleSwordPurchase(Player player, ItemStack newSwordStack) {
            Inventory inv = player.getInventory();

            boolean replaced = false;
            for (int i = 0; i < 36; i++) {
                ItemStack stack = inv.getItem(i);
                if (!stack.isEmpty() && stack.is(Items.WOODEN_SWORD)) {
                    inv.setItem(i, newSwordStack.copy());
                    replaced = true;
                    break;
                }
            }
            if (!replaced && !inv.add(newSwordStack.copy())) {
                player.drop(newSwordStack.copy(), false);
            }
        }

        /**
         * Every tool of the same kind is removed from the whole container before the new one is
         * added, so the player keeps a single tier.
         */
        private void handleToolPurchase(Player player, ItemStack newToolStack, ToolType type) {
            Inventory inv = player.getInventory();

            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (!stack.isEmpty() && isToolOfType(stack, type)) {
                    inv.setItem(i, ItemStack.EMPTY);
                }
            }

            if (!inv.add(newToolStack.copy())) {
                player.drop(newToolStack.copy(), false);
            }
        }

        /**
         * Grades by description id. Because pickaxe contains axe, the AXE case excludes it.
         */
        private boolean isToolOfType(ItemStack stack, ToolType type) {
            String name = stack.getItem().getDescriptionId().toLowerCase();
            if (type == ToolType.PICKAXE) return name.contains("pickaxe");
            if (type == ToolType.AXE)
                return name.contains("axe") && !name.contains("pickaxe");
            return false;
        }

        /**
         * Returns null for any item that is not one of the six vanilla boots.
         */
        private Item getMatchingLeggings(Item bootsItem) {
            if (bootsItem == Items.LEATHER_BOOTS) return Items.LEATHER_LEGGINGS;
            if (bootsItem == Items.CHAINMAIL_BOOTS) return Items.CHAINMAIL_LEGGINGS;
            if (bootsItem == Items.IRON_BOOTS) return Items.IRON_LEGGINGS;
            if (bootsItem == Items.GOLDEN_BOOTS) return Items.GOLDEN_LEGGINGS;
            if (bootsItem == Items.DIAMOND_BOOTS) return Items.DIAMOND_LEGGINGS;
            if (bootsItem == Items.NETHERITE_BOOTS) return Items.NETHERITE_LEGGINGS;
            return null;
        }

        /**
         * Only boots, leggings and pants count as armour here; helmets and chestplates fall
         * through to the other purchase paths.
         */
        private boolean isArmorItem(Item item) {
            String name = item.toString().toLowerCase();
            return (name.contains("boots") || name.contains("leggings") || name.contains("pants"));
        }

        private ItemStack createShopItem(Item item, String costText) {
            ItemStack stack = new ItemStack(item);
            setLore(stack, costText);
            return stack;
        }

        private ItemStack createShopItem(Item item, int count, String costText) {
            ItemStack stack = new ItemStack(item, count);
            setLore(stack, costText);
            return stack;
        }

        /**
         * Writes a single lore line, Cost: plus costText, coloured by the first currency word
         * found: iron is grey, gold is gold, emerald is dark green and anything else is yellow.
         * getCostText reads this line back, so its Cost: prefix must stay.
         */
        private void setLore(ItemStack stack, String costText) {
            List<Component> lore = new ArrayList<>();
            String lowerCost = costText.toLowerCase();
            Component coloredCost;

            if (lowerCost.contains("iron")) {
                coloredCost = Component.literal("Cost: " + costText).withStyle(ChatFormatting.GRAY);
            } else if (lowerCost.contains("gold")) {
                coloredCost = Component.literal("Cost: " + costText).withStyle(ChatFormatting.GOLD);
            } else if (lowerCost.contains("emerald")) {
                coloredCost = Component.literal("Cost: " + costText).withStyle(ChatFormatting.DARK_GREEN);
            } else {
                coloredCost = Component.literal("Cost: " + costText).withStyle(ChatFormatting.YELLOW);
            }

            lore.add(coloredCost);
            stack.set(DataComponents.LORE, new ItemLore(lore));
        }

        public void openItemShopMenu(ServerLevel level, Player player, Component name) {
            openTabbedShopMenu(level, player, name, 0);
        }

        /**
         * SimpleMenuProvider builds a new menu with the requested tab each time it is opened.
         */
        public void openTabbedShopMenu(ServerLevel level, Player player, Component name, int tabIndex) {
            player.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, p) -> new BedWarsShopMenu(containerId, inventory, level, name, tabIndex),
                    name
            ));
        }

        // ====================== DEATH EVENT HANDLER ======================

        public static void registerDeathHandler() {
            // Fabric calls COPY_FROM when a player object is recreated, and alive being false
            // means the copy follows a death. If the old inventory held any pickaxe or axe, the
            // new one receives a wooden one with Efficiency I, matching the downgrade in
            // tickRespawnQueue.
            ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
                if (alive) return;

                Inventory oldInv = oldPlayer.getInventory();
                Inventory newInv = newPlayer.getInventory();
                ServerLevel level = newPlayer.level();
                HolderLookup.Provider registries = level.registryAccess();
                Holder<Enchantment> efficiencyHolder = registries
                        .lookupOrThrow(Registries.ENCHANTMENT)
                        .getOrThrow(Enchantments.EFFICIENCY);

                boolean hadPickaxe = false;
                for (int i = 0; i < oldInv.getContainerSize(); i++) {
                    ItemStack stack = oldInv.getItem(i);
                    if (stack.getItem().getDescriptionId().toLowerCase().contains("pickaxe")) {
                        hadPickaxe = true;
                        break;
                    }
                }
                boolean hadAxe = false;
                for (int i = 0; i < oldInv.getContainerSize(); i++) {
                    ItemStack stack = oldInv.getItem(i);
                    String name = stack.getItem().getDescriptionId().toLowerCase();
                    if (name.contains("axe") && !name.contains("pickaxe")) {
                        hadAxe = true;
                        break;
                    }
                }

                if (hadPickaxe) {
                    ItemStack defaultWoodPick = new ItemStack(Items.WOODEN_PICKAXE);
                    defaultWoodPick.enchant(efficiencyHolder, 1);
                    newInv.add(defaultWoodPick);
                }
                if (hadAxe) {
                    ItemStack defaultWoodAxe = new ItemStack(Items.WOODEN_AXE);
                    defaultWoodAxe.enchant(efficiencyHolder, 1);
                    newInv.add(defaultWoodAxe);
                }
            });
        }
    }


    // ====================== SHOP OPENING METHODS ======================

    public void openItemShopMenu(ServerLevel level, Player player, Component name) {
        // Opens the shop on tab 0, Quick Buy. Shopkeeper mobs call this through ShopMenuOpener.
        openTabbedShopMenu(level, player, name, 0);
    }

    /**
     * The lambda creates the inner menu with this game as its enclosing instance.
     */
    public void openTabbedShopMenu(ServerLevel level, Player player, Component name, int tabIndex) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, p) -> new BedWarsShopMenu(containerId, inventory, level, name, tabIndex),
                name
        ));
    }

    /**
     * The upgrades menu is static, so the level is all it needs.
     */
    private void openUpgradesMenu(ServerLevel level, Player player, Component name) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, p) -> new BedWarsUpgradesMenu(containerId, inventory, level),
                name
        ));
    }

    /**
     * Team upgrades shop menu; clicking a slot triggers a purchase instead of taking the item.
     */
    public static class BedWarsUpgradesMenu extends ChestMenu {
        /**
         * The shared team upgrade shop. The constructor casts the inventory owner to ServerPlayer,
         * so the menu must be built on the server.
         */
        private final ServerLevel level;
        private final ServerPlayer shopPlayer;

        public BedWarsUpgradesMenu(int containerId, Inventory playerInventory, ServerLevel level) {
            super(MenuType.GENERIC_9x6, containerId, playerInventory, new SimpleContainer(54), 6);
            this.level = level;
            this.shopPlayer = (ServerPlayer) playerInventory.player;

            // Override slot mayPickup
            for (int i = 0; i < 54; i++) {
                Slot originalSlot = this.slots.get(i);
                final int slotIndex = i;
                this.slots.set(i, new Slot(originalSlot.container, originalSlot.index, originalSlot.x, originalSlot.y) {
                    @Override
                    public boolean mayPickup(Player player) {
                        // Any click on a non-empty slot is forwarded. handleUpgradePurchase
                        // ignores slots outside 10 to 14 and 28 to 33, so the queue display and
                        // empty slots do nothing.
                        if (!level.isClientSide()) {
                            ItemStack clickedItem = this.getItem();
                            if (!clickedItem.isEmpty()) {
                                BedWarsUpgradesMenu.this.handleUpgradePurchase((ServerPlayer) player, slotIndex);
                            }
                        }
                        return false; // Disallow picking up any item from the GUI
                    }
                });
            }

            populateUpgradeIcons();
        }

        /**
         * Places five upgrade icons in slots 10 to 14, six trap icons in slots 28 to 33 priced for
         * the shopper's team, and the first three queued traps in slots 45 to 47, with barrier
         * placeholders for free places. It is called again after a trap purchase so the price and
         * queue update in the open menu.
         */
        private void populateUpgradeIcons() {
            // Upgrades Panel
            
            // Sword Sharpness slot - index 10
            ItemStack sharpIcon = new ItemStack(Items.IRON_SWORD);
            sharpIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Sharpened Swords").withStyle(ChatFormatting.YELLOW));
            setLore(sharpIcon, "Cost: 4 Diamonds");
            this.getSlot(10).set(sharpIcon);

            // Armor Protection slot - index 11
            ItemStack armorIcon = new ItemStack(Items.DIAMOND_CHESTPLATE);
            armorIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Reinforced Armor").withStyle(ChatFormatting.AQUA));
            setLore(armorIcon, "Cost: 2/4/8/16 Diamonds");
            this.getSlot(11).set(armorIcon);

            // Heal Pool slot - index 12
            ItemStack healIcon = new ItemStack(Items.BEACON);
            healIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Heal Pool").withStyle(ChatFormatting.LIGHT_PURPLE));
            setLore(healIcon, "Cost: 2 Diamonds");
            this.getSlot(12).set(healIcon);

            // Maniac Miner slot - index 13
            ItemStack hasteIcon = new ItemStack(Items.GOLDEN_PICKAXE);
            hasteIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Maniac Miner").withStyle(ChatFormatting.GOLD));
            setLore(hasteIcon, "Cost: 4/6/8 Diamonds");
            this.getSlot(13).set(hasteIcon);

            // Forge slot - index 14
            ItemStack forgeIcon = new ItemStack(Items.FURNACE);
            forgeIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Forge").withStyle(ChatFormatting.GRAY));
            setLore(forgeIcon, "Cost: 4/6/8/16 Diamonds");
            this.getSlot(14).set(forgeIcon);

            // Traps Panel
            TeamColor team = playerTeams.get(shopPlayer);
            // All trap types share one price, which doubles with each trap the team has bought.
            int currentCost = BedWarsTrapManager.calculateTrapCost(team);

            // Alarm trap - index 28
            ItemStack alarmIcon = new ItemStack(Items.BELL);
            alarmIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Alarm Trap").withStyle(ChatFormatting.RED));
            setLore(alarmIcon, "Cost: " + currentCost + " Diamonds", "Sounds a loud alarm for intruders");
            this.getSlot(28).set(alarmIcon);

            // Mining fatigue trap - index 29
            ItemStack fatigueIcon = new ItemStack(Items.IRON_PICKAXE);
            fatigueIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Mining Fatigue Trap").withStyle(ChatFormatting.RED));
            setLore(fatigueIcon, "Cost: " + currentCost + " Diamonds", "Slows attacker's block-breaking");
            this.getSlot(29).set(fatigueIcon);

            // Blindness trap - index 30
            ItemStack blindIcon = new ItemStack(Items.SPIDER_EYE);
            blindIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Blindness Trap").withStyle(ChatFormatting.RED));
            setLore(blindIcon, "Cost: " + currentCost + " Diamonds", "Blinds enemies within range");
            this.getSlot(30).set(blindIcon);

            // Fire trap - index 31
            ItemStack fireIcon = new ItemStack(Items.FIRE_CHARGE);
            fireIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Fire Trap").withStyle(ChatFormatting.RED));
            setLore(fireIcon, "Cost: " + currentCost + " Diamonds", "Deals damage over time via fire");
            this.getSlot(31).set(fireIcon);

            // Slowness trap - index 32
            ItemStack slownessIcon = new ItemStack(Items.POTION);
            slownessIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Slowness Trap").withStyle(ChatFormatting.RED));
            setLore(slownessIcon, "Cost: " + currentCost + " Diamonds", "Slows down incoming enemies");
            this.getSlot(32).set(slownessIcon);

            // Collapse trap - index 33
            ItemStack collapseIcon = new ItemStack(Items.SCULK_SHRIEKER);
            collapseIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Collapse Trap").withStyle(ChatFormatting.RED));
            setLore(collapseIcon, "Cost: " + currentCost + " Diamonds", "Drops platforms under enemies");
            this.getSlot(33).set(collapseIcon);

            // Show queue slots - row index 5 (slots 45, 46, 47)
            List<BedWarsTrapManager.TrapType> queue = team != null ? BedWarsTrapManager.getTeamQueue(team) : new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                int slotPos = 45 + i;
                if (i < queue.size()) {
                    BedWarsTrapManager.TrapType queuedTrap = queue.get(i);
                    // getIconForTrap returns a new stack on each call, so renaming it does not
                    // affect other icons.
                    ItemStack queueDisplay = BedWarsTrapManager.getIconForTrap(queuedTrap);
                    queueDisplay.set(DataComponents.CUSTOM_NAME, Component.literal("Queued: " + queuedTrap.name()).withStyle(ChatFormatting.GREEN));
                    setLore(queueDisplay, "Status: Ready to trigger");
                    this.getSlot(slotPos).set(queueDisplay);
                } else {
                    // Empty queue slot
                    ItemStack emptySlot = new ItemStack(Items.BARRIER);
                    emptySlot.set(DataComponents.CUSTOM_NAME, Component.literal("Empty Trap Slot").withStyle(ChatFormatting.DARK_GRAY));
                    setLore(emptySlot, "Purchase traps above to queue them");
                    this.getSlot(slotPos).set(emptySlot);
                }
            }
        }

        /**
         * The team comes from playerTeams, and a player without a team can buy nothing. Upgrade
         * slots go to handleStandardUpgrade, and trap slots map in order to ALARM, MINING_FATIGUE,
         * BLINDNESS, FIRE, SLOWNESS and COLLAPSE.
         */
        private void handleUpgradePurchase(ServerPlayer player, int slotIndex) {
            TeamColor team = playerTeams.get(player);
            if (team == null) return;

            TeamUpgradeState upgrades = getTeamUpgrades(team);

            // Check upgrades
            if (slotIndex >= 10 && slotIndex <= 14) {
                handleStandardUpgrade(player, slotIndex, upgrades);
                return;
            }

            // Check traps
            if (slotIndex >= 28 && slotIndex <= 33) {
                BedWarsTrapManager.TrapType type;
                switch (slotIndex) {
                    case 28 -> type = BedWarsTrapManager.TrapType.ALARM;
                    case 29 -> type = BedWarsTrapManager.TrapType.MINING_FATIGUE;
                    case 30 -> type = BedWarsTrapManager.TrapType.BLINDNESS;
                    case 31 -> type = BedWarsTrapManager.TrapType.FIRE;
                    case 32 -> type = BedWarsTrapManager.TrapType.SLOWNESS;
                    default -> type = BedWarsTrapManager.TrapType.COLLAPSE;
                }

                boolean success = BedWarsTrapManager.handleTrapPurchase(player, team, type);
                if (success) {
                    populateUpgradeIcons();
                }
            }
        }

        /**
         * Each upgrade is a ladder of prices indexed by the current level, with -1 meaning maxed
         * out. Example: Reinforced Armor at level 2 costs 8 diamonds and moves the team to level
         * 3. The state is per team, so one purchase reaches every teammate through
         * TeamUpgradeEffects.
         */
        private void handleStandardUpgrade(ServerPlayer player, int slotIndex, TeamUpgradeState upgrades) {
            if (slotIndex == 10) {
                // Sharpened Swords - 4 Diamonds, max tier 1
                if (upgrades.getSharpnessLevel() > 0) {
                    player.sendSystemMessage(Component.literal("§cSharpened Swords is already purchased!"));
                    return;
                }
                if (hasAndRemoveDiamonds(player, 4)) {
                    upgrades.setSharpnessLevel(1);
                    player.sendSystemMessage(Component.literal("§aTeam upgraded: Sharpened Swords!"));
                } else {
                    player.sendSystemMessage(Component.literal("§cNot enough Diamonds! (Requires 4)"));
                }
            } else if (slotIndex == 11) {
                // Reinforced Armor - 2/4/8/16 Diamonds, max tier 4
                int currentArmor = upgrades.getProtectionLevel();
                int armorCost = switch (currentArmor) {
                    case 0 -> 2;
                    case 1 -> 4;
                    case 2 -> 8;
                    case 3 -> 16;
                    default -> -1; // Maxed
                };

                if (armorCost == -1) {
                    player.sendSystemMessage(Component.literal("§cReinforced Armor is already maxed out!"));
                    return;
                }

                if (hasAndRemoveDiamonds(player, armorCost)) {
                    upgrades.setProtectionLevel(currentArmor + 1);
                    player.sendSystemMessage(Component.literal("§aTeam upgraded: Reinforced Armor Tier " + (currentArmor + 1) + "!"));
                } else {
                    player.sendSystemMessage(Component.literal("§cNot enough Diamonds! (Requires " + armorCost + ")"));
                }
            } else if (slotIndex == 12) {
                // Heal Pool - 2 Diamonds, max tier 1
                if (upgrades.hasHealPool()) {
                    player.sendSystemMessage(Component.literal("§cHeal Pool is already active!"));
                    return;
                }
                if (hasAndRemoveDiamonds(player, 2)) {
                    upgrades.setHasHealPool(true);
                    player.sendSystemMessage(Component.literal("§aTeam upgraded: Heal Pool!"));
                } else {
                    player.sendSystemMessage(Component.literal("§cNot enough Diamonds! (Requires 2)"));
                }
            } else if (slotIndex == 13) {
                // Maniac Miner - 4/6/8 Diamonds, max tier 3
                int currentHaste = upgrades.getHasteLevel();
                int hasteCost = switch (currentHaste) {
                    case 0 -> 4;
                    case 1 -> 6;
                    case 2 -> 8;
                    default -> -1; // Maxed
                };

                if (hasteCost == -1) {
                    player.sendSystemMessage(Component.literal("§cManiac Miner is already maxed out!"));
                    return;
                }

                if (hasAndRemoveDiamonds(player, hasteCost)) {
                    upgrades.setHasteLevel(currentHaste + 1);
                    player.sendSystemMessage(Component.literal("§aTeam upgraded: Maniac Miner Tier " + (currentHaste + 1) + "!"));
                } else {
                    player.sendSystemMessage(Component.literal("§cNot enough Diamonds! (Requires " + hasteCost + ")"));
                }
            } else if (slotIndex == 14) {
                // Forge - 4/6/8/16 Diamonds, max tier 4
                int currentForge = upgrades.getForgeLevel();
                int forgeCost = switch (currentForge) {
                    case 0 -> 4;
                    case 1 -> 6;
                    case 2 -> 8;
                    case 3 -> 16;
                    default -> -1; // Maxed
                };

                if (forgeCost == -1) {
                    player.sendSystemMessage(Component.literal("§cForge is already maxed out!"));
                    return;
                }

                if (hasAndRemoveDiamonds(player, forgeCost)) {
                    upgrades.setForgeLevel(currentForge + 1);
                    player.sendSystemMessage(Component.literal("§aTeam Forge upgraded to Tier " + (currentForge + 1) + "!"));
                } else {
                    player.sendSystemMessage(Component.literal("§cNot enough Diamonds! (Requires " + forgeCost + ")"));
                }
            }
        }

        /**
         * The same all-or-nothing pattern as hasAndRemoveCurrency, for diamonds only.
         */
        private boolean hasAndRemoveDiamonds(Player player, int amount) {
            Inventory inv = player.getInventory();
            int found = 0;
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.is(Items.DIAMOND)) {
                    found += stack.getCount();
                }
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

        /**
         * Each given string becomes one grey lore line. Unlike the shop's setLore, it adds no
         * Cost: prefix, so callers pass the full text.
         */
        private void setLore(ItemStack stack, String... lines) {
            List<Component> lore = new ArrayList<>();
            for (String line : lines) {
                lore.add(Component.literal(line).withStyle(ChatFormatting.GRAY));
            }
            stack.set(DataComponents.LORE, new ItemLore(lore));
        }

        /**
         * Open the Upgrades menu
         */
        public static void open(ServerLevel level, ServerPlayer player) {
            // A static opener titled Team Upgrades, usable without a game instance.
            player.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, p) -> new BedWarsUpgradesMenu(containerId, inventory, level),
                    Component.literal("Team Upgrades")
            ));
        }
    }

    /**
     * Holds the upgrade levels of one team.
     */
    public static class TeamUpgradeState {
        /**
         * Mutable per-team levels, created by getTeamUpgrades and changed by
         * handleStandardUpgrade. TeamUpgradeEffects and the forge read them every tick.
         */
        private int sharpnessLevel = 0; // 0 = None, 1 = Tier 1 (+1 Sharpness)
        private int protectionLevel = 0; // 0 = None, 1-4 = Tiers (+1, +2, +3, +4)
        private boolean hasHealPool = false;
        private int hasteLevel = 0; // 0-3
        private int forgeLevel = 0; // 0-4

        public int getSharpnessLevel() { return sharpnessLevel; }
        public void setSharpnessLevel(int sharpnessLevel) { this.sharpnessLevel = sharpnessLevel; }

        public int getProtectionLevel() { return protectionLevel; }
        public void setProtectionLevel(int protectionLevel) { this.protectionLevel = protectionLevel; }

        public boolean hasHealPool() { return hasHealPool; }
        public void setHasHealPool(boolean hasHealPool) { this.hasHealPool = hasHealPool; }

        public int getHasteLevel() { return hasteLevel; }
        public void setHasteLevel(int hasteLevel) { this.hasteLevel = hasteLevel; }

        public int getForgeLevel() { return forgeLevel; }
        public void setForgeLevel(int forgeLevel) { this.forgeLevel = forgeLevel; }
    }

    /**
     * Background Ticker to Apply Upgrades
     */
    public class TeamUpgradeEffects {

        public static void registerTickHandler(BedwarsGame gameInstance) {
            ServerTickEvents.END_SERVER_TICK.register(server -> {
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    TeamColor team = playerTeams.get(player);
                    if (team == null) continue;

                    TeamUpgradeState upgrades = getTeamUpgrades(team);

                    // 1. Apply Maniac Miner (Haste)
                    if (upgrades.getHasteLevel() > 0) {
                        int amplifier = upgrades.getHasteLevel() - 1; // Tier 1 = Haste 1, Tier 2 = Haste 2, etc.
                        // A duration of -1 is infinite; ambient true and visible false hide the
                        // particles.
                        player.addEffect(new MobEffectInstance(MobEffects.HASTE, -1, amplifier, true, false));
                    }

                    // 2. Apply Heal Pool (if near bed)
                    if (upgrades.hasHealPool() && cachedBeds.containsKey(team)) {
                        BlockPos bedPos = cachedBeds.get(team);
                        if (player.blockPosition().closerThan(bedPos, 15.0)) {
                            // Lasts 40 ticks and is renewed every tick in range, so it ends about
                            // 2 seconds after the player leaves range or the bed is lost.
                            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 0, true, false));
                        }
                    }

                    // 3. Apply Sharpness & Protection Upgrades to player's gear
                    if (upgrades.getSharpnessLevel() > 0) {
                        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                            ItemStack stack = player.getInventory().getItem(i);
                            if (!stack.isEmpty()) {
                                String name = stack.getItem().getDescriptionId().toLowerCase();
                                // Description ids ending in _axe match axes but not pickaxes,
                                // because a pickaxe id ends in _pickaxe.
                                if (name.contains("sword") || name.endsWith("_axe")) {
                                    applyEnchantment(server, stack, Enchantments.SHARPNESS, upgrades.getSharpnessLevel());
                                }
                            }
                        }
                    }

                    if (upgrades.getProtectionLevel() > 0) {
                        // Iterate armor equipment slots
                        EquipmentSlot[] armorSlots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
                        for (EquipmentSlot slot : armorSlots) {
                            ItemStack armorStack = player.getItemBySlot(slot);
                            if (!armorStack.isEmpty()) {
                                applyEnchantment(server, armorStack, Enchantments.PROTECTION, upgrades.getProtectionLevel());
                            }
                        }
                    }
                }
            });
        }

        private static void applyEnchantment(MinecraftServer server, ItemStack stack, ResourceKey<Enchantment> enchantmentKey, int level) {
            Registry<Enchantment> registry = server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            Holder<Enchantment> enchantmentHolder = registry.get(enchantmentKey).orElse(null);

            if (enchantmentHolder != null) {
                int currentLevel = EnchantmentHelper.getItemEnchantmentLevel(enchantmentHolder, stack);
                if (currentLevel < level) {
                    stack.enchant(enchantmentHolder, level);
                }
            }
        }
    }

    /**
     * Spawns forge resources at each team's generator.
     * Tiered multi-resource production speeds:
     * Tier 1: Iron (1.5s), Gold (6s)
     * Tier 2: + Diamond (30s)
     * Tier 3: + Emerald (16s)
     * Tier 4: Emerald every 10s
     */
    public class TeamForgeManager {
        /**
         * A tick counter per team, incremented every server tick for every remembered base, even
         * at forge level 0. Drops happen when the counter is a multiple of an interval, so they
         * line up with this running count rather than with the time of purchase.
         */
        private static final Map<TeamColor, Integer> forgeTimers = new HashMap<>();

        /**
         * Forge drops come on top of the base iron and gold from spawnResource, and they fall at
         * the generator position itself rather than one block above it.
         */
        public static void registerForgeTicks(BedwarsGame gameInstance) {
            ServerTickEvents.END_SERVER_TICK.register(server -> {
                ServerLevel level = server.overworld();
                for (Map.Entry<TeamColor, BlockPos> entry : teamBasePositions.entrySet()) {
                    TeamColor team = entry.getKey();
                    BlockPos bedPos = entry.getValue();

                    TeamUpgradeState upgrades = getTeamUpgrades(team);
                    int forgeLevel = upgrades.getForgeLevel();

                    // Get bed direction
                    BlockState bedState = level.getBlockState(bedPos);
                    Direction bedFacing = bedState.hasProperty(HorizontalDirectionalBlock.FACING)
                            ? bedState.getValue(HorizontalDirectionalBlock.FACING)
                            : Direction.NORTH;

                    // Generator position of the team
                    BlockPos genPos = bedPos.offset(getTeamGenOffset(team));

                    // Advance timer
                    int currentTicks = forgeTimers.getOrDefault(team, 0) + 1;

                    // Only generate if forge is tiered (Tier >= 1)
                    if (forgeLevel >= 1) {
                        // Iron baseline intervals: Tier 1 = 30 ticks, Tier 2 = 20 ticks, Tier 3 = 12 ticks, Tier 4 = 8 ticks
                        int ironInterval = getIronInterval(forgeLevel);
                        // Gold baseline intervals: Tier 1 = 120 ticks, Tier 2 = 80 ticks, Tier 3 = 50 ticks, Tier 4 = 30 ticks
                        int goldInterval = getGoldInterval(forgeLevel);
                        // Emerald baseline intervals
                        int emeraldInterval = getEmeraldInterval(forgeLevel);

                        // Example at forge level 2: iron when the counter is a multiple of 20 (1
                        // s), gold at multiples of 80 (4 s), and a diamond at multiples of 600 (30
                        // s).
                        if (currentTicks % ironInterval == 0) {
                            level.addFreshEntity(new ItemEntity(level, genPos.getX() + 0.5, genPos.getY(), genPos.getZ() + 0.5, new ItemStack(Items.IRON_INGOT)));
                        }
                        if (currentTicks % goldInterval == 0) {
                            level.addFreshEntity(new ItemEntity(level, genPos.getX() + 0.5, genPos.getY(), genPos.getZ() + 0.5, new ItemStack(Items.GOLD_INGOT)));
                        }
                        if (forgeLevel >= 2 && currentTicks % 600 == 0) { // Diamond once per 30s
                            level.addFreshEntity(new ItemEntity(level, genPos.getX() + 0.5, genPos.getY(), genPos.getZ() + 0.5, new ItemStack(Items.DIAMOND)));
                        }
                        if (forgeLevel >= 3 && currentTicks % emeraldInterval == 0) { // Emerald once per 16s, 10s at tier 4
                            level.addFreshEntity(new ItemEntity(level, genPos.getX() + 0.5, genPos.getY(), genPos.getZ() + 0.5, new ItemStack(Items.EMERALD)));
                        }
                    }

                    forgeTimers.put(team, currentTicks);
                }
            });
        }

        /**
         * Ticks between iron drops for each forge level; the default applies only to levels
         * outside 1 to 4.
         */
        private static int getIronInterval(int level) {
            return switch (level) {
                case 1 -> 30;
                case 2 -> 20;
                case 3 -> 12;
                case 4 -> 8;
                default -> 40;
            };
        }

        private static int getGoldInterval(int level) {
            return switch (level) {
                case 1 -> 120;
                case 2 -> 80;
                case 3 -> 50;
                case 4 -> 30;
                default -> 160;
            };
        }

        /**
         * 320 ticks below level 4, and 200 at level 4 or above.
         */
        private static int getEmeraldInterval(int level) {
            return level >= 4 ? 200 : 320;
        }
    }

    /**
            * BedWar Trap System
     */
    public class BedWarsTrapManager {
        /**
         * Trap purchases per team. This count drives the doubling price and is cleared only by
         * startGame.
         */
        private static final Map<TeamColor, Integer> teamTrapCounts = new HashMap<>();

        /**
         * Trap purchases per player UUID, capped at three. Only startGame clears it, so the cap
         * covers the whole match.
         */
        private static final Map<UUID, Integer> activePlayerTraps = new HashMap<>();

        /**
         * A first-in, first-out queue of traps waiting to fire for each team.
         */
        private static final Map<TeamColor, List<TrapType>> teamTrapQueue = new HashMap<>();

        public enum TrapType {
            ALARM, MINING_FATIGUE, BLINDNESS, FIRE, SLOWNESS, COLLAPSE
        }

        /**
         * Scales the Diamond cost exponentially based on trap history (formula: 2^n)
         */
        public static int calculateTrapCost(TeamColor team) {
            // Example: a team with no earlier purchases pays 1 diamond, one purchase raises it to
            // 2, and three purchases to 8.
            int trapsBought = teamTrapCounts.getOrDefault(team, 0);
            return (int) Math.pow(2, trapsBought);
        }

        public static List<TrapType> getTeamQueue(TeamColor team) {
            // Creates the team's list on first access, so the result is never null and changes to
            // it change the stored queue.
            return teamTrapQueue.computeIfAbsent(team, k -> new ArrayList<>());
        }

        /**
         * Processes purchasing a trap, validates player limit, scans inventory for Diamonds, and queues the trap.
         */
        public static boolean handleTrapPurchase(ServerPlayer player, TeamColor team, TrapType trapType) {
            // Checks the per-player cap first, then the diamonds, then does the bookkeeping, so a
            // refused purchase changes nothing.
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
            // Takes the first queued trap whether or not anyone is hit. The box around the trigger
            // block reaches 10 blocks sideways and 5 blocks up and down. Enemy players get a title
            // in the defending team's colours. Every living entity that is not on the team and
            // lacks Hero of the Village receives the effect, mobs included.
            List<TrapType> queue = getTeamQueue(defendingTeam);
            if (queue.isEmpty()) return;

            TrapType triggeredTrap = queue.remove(0);
            AABB area = new AABB(triggerPos).inflate(10.0, 5.0, 10.0);

            String teamColorCode = getTeamChatColor(defendingTeam);
            String teamFormatting = getTeamFormatting(defendingTeam);

            // Inside the forEach lambda, return skips to the next entity.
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

        /**
         * Durations in ticks: Mining Fatigue II for 200 (10 s), Blindness for 100 (5 s), fire for
         * 80 (4 s) and Slowness II for 160 (8 s); amplifier 1 means level II. ALARM plays the bell
         * at the trigger position once per affected entity. COLLAPSE removes the 3 by 3 blocks
         * under the target, but only those in placedBlocks, so map blocks survive.
         */
        private static void applyTrapEffect(ServerLevel level, LivingEntity target, TrapType type, BlockPos pos) {
            switch (type) {
                case ALARM -> level.playSound(null, pos, SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 1.0f, 1.0f);
                case MINING_FATIGUE -> target.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 200, 1, false, true));
                case BLINDNESS -> target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0, false, true));
                case FIRE -> target.setRemainingFireTicks(80);
                case SLOWNESS -> target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 160, 1, false, true));
                case COLLAPSE -> {
                    BlockPos below = target.blockPosition().below();
                    for (int dx = -1; dx <= 1; dx++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            BlockPos p = below.offset(dx, 0, dz);
                            if (placedBlocks.contains(p)) level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
                        }
                    }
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

        /**
         * Non-player entities never count as team members, so mobs near a base are treated as
         * enemies.
         */
        private static boolean isEntityTeamMember(Entity entity, TeamColor team) {
            if (entity instanceof ServerPlayer player) {
                return BedwarsGame.playerTeams.get(player) == team;
            }
            return false;
        }

        private static boolean isEntityOnTeam(ServerPlayer player, TeamColor team) {
            return BedwarsGame.playerTeams.get(player) == team;
        }
        /**
         * Section-sign colour codes. The switch is exhaustive, so a new team constant needs an
         * entry here.
         */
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

        /**
         * Darker codes used for the subtitle; WHITE and GRAY share dark grey.
         */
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

        /**
         * The same all-or-nothing diamond removal as the upgrades menu, kept here for trap
         * purchases.
         */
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

    /**
     * Places a keeper sideOffset plus half a block from the base along sideDir, facing the
     * matching point along lookDir. Example: base (0, 64, 0) with EAST, 2 and NORTH puts it at
     * (2.5, 64, 0) facing (0, 64, -2.5). dx and dz are both -2.5, atan2 gives -135, and
     * subtracting 90 gives -225, the same heading as yaw 135.
     */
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

    /**
     * Builds three invisible stands per generator: a spinning block head 0.2 above, a timer line
     * at 1.05 and a tier title at 1.35. The stands go into spinningHeads, timerHolograms and
     * titleHolograms, which the tick and the update methods walk.
     */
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
            // Uses integer division here, so 600 ticks shows 30s; later updates round up.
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

    /**
     * Turns a stand into a pure display, with no visible body, no gravity, no sound and no damage.
     */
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

    /**
     * Sends to the static players list rather than to every online player, skipping null and dead
     * entries.
     */
    private void broadcast(String message) {
        for (ServerPlayer p : players) if (p != null && p.isAlive()) p.sendSystemMessage(Component.literal(message));
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Only players in the static list are considered.
     */
    public void tickBedrockNaturalRegeneration() {
        for (ServerPlayer player : players) {
            handleBedrockRegen(player);
        }
    }

    /**
     * Removes Regeneration every tick from non-spectators who have no team, so only players with a
     * team keep that effect.
     */
    public void preventVanillaRegeneration() {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator() || playerTeams.containsKey(player)) continue;
            player.removeEffect(MobEffects.REGENERATION);
        }
    }

    TeamColor getPlayerTeam(ServerPlayer player) {
        return playerTeams.get(player);
    }

    /**
     * Admin overrides that set a tier at once. The timed upgrades in onServerTick still fire later
     * at their fixed ticks.
     */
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

    /**
     * Broadcasts first, then breaks every bed through breakAllBeds using the first player's level.
     */
    public void forceBedDestruction() {
        broadcast("§c§lALL BEDS HAVE BEEN DESTROYED!");
        breakAllBeds(players.getFirst().level());
    }



    /**
     * Removes every non-player entity in a box reaching 30000 blocks each way, turns each tracked
     * placed block to air, then ends the game. The removed count adds entities and placed
     * positions together.
     */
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

    /**
     * Rewrites the tier text on each title stand, picking the stand out by the word in its current
     * name.
     */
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
        // Rounds up to whole seconds, so 590 ticks shows 30s and a zero cooldown shows 0s.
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

    /**
     * Destroys each cached bed through destroyTeamBedBlocks, which notifies the teams and removes
     * the cachedBeds entries, then clears what is left of the bed maps and empty-bed timers. After
     * this a team stays active only through bots or through living or respawning players.
     */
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

    /**
     * The once-per-second rules. For the first 200 ticks (10 s) it only checks the win condition
     * and refreshes sidebars. After that, a team with a bed but no living member (bots count as
     * living) starts a wall-clock timer, and its bed is destroyed when a later check finds 5000 ms
     * have passed. Example: first seen empty at 1000 ms, destroyed on the first check at 6000 ms
     * or later.
     */
    public void tickSecondLogic() {
        if (!started || isGameOver) return;

        if (gameTicksElapsed < 200) {
            checkWinConditionCompletely();
            updateSidebarForAllPlayers();
            return;
        }

        long currentTime = System.currentTimeMillis();

        for (TeamColor team : TeamColor.values()) {
            List<ServerPlayer> teamPlayers = getPlayersOnTeam(team);
            boolean hasLivingPlayers = teamPlayers.stream().anyMatch(p -> !p.isSpectator());

            if (botOccupiedTeams.contains(team)) {
                hasLivingPlayers = true;
            }

            boolean hasBed = cachedBeds.containsKey(team);

            if (hasBed) {
                if (!hasLivingPlayers) {
                    Long startedAt = emptyBedTimers.get(team);
                    if (startedAt == null) {
                        emptyBedTimers.put(team, currentTime);
                    } else if (currentTime - startedAt >= 5000) {
                        destroyTeamBedBlocks(team);
                        emptyBedTimers.remove(team);
                        broadcast("§cTeam " + team.name() + "'s bed was automatically destroyed due to inactivity!");
                    }
                } else {
                    emptyBedTimers.remove(team);
                }
            } else {
                emptyBedTimers.remove(team);
            }
        }

        checkWinConditionCompletely();
        updateSidebarForAllPlayers();
    }

    /**
     * Refreshes the static players list from the server and shows each online player the waiting
     * sidebar. More than 8 players means Doubles with 16 places; otherwise it is Solo with 8.
     */
    public void updateWaitingSidebar() {
        players = new ArrayList<>(server.getPlayerList().getPlayers());
        int online = players.size();
        currentGameMode = (online > 8) ? "Doubles" : "Solo";
        int maxPlayers = (online > 8) ? 16 : 8;
        String mapName = (currentMapConfig != null && currentMapConfig.mapName != null) ? currentMapConfig.mapName : currentMapName;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendWaitingSidebar(player, mapName, online, maxPlayers);
        }
    }

    /**
     * Recreates a per-player objective named bw_ plus the first six characters of the UUID and
     * puts it in the sidebar slot of the server scoreboard. Each line is a fake score holder, and
     * scores count down from the line count so the lines sort top to bottom. Example: six lines
     * get scores 6 down to 1.
     */
    private void sendWaitingSidebar(ServerPlayer player, String mapName, int online, int maxPlayers) {
        if (player == null || player.level() == null || player.level().getServer() == null) return;
        Scoreboard scoreboard = player.level().getServer().getScoreboard();

        // Removing and re-adding the objective drops the lines from the previous call.
        String objectiveName = "bw_" + player.getUUID().toString().substring(0, Math.min(6, player.getUUID().toString().length()));
        Objective objective = scoreboard.getObjective(objectiveName);
        if (objective != null) {
            scoreboard.removeObjective(objective);
        }
        objective = scoreboard.addObjective(
                objectiveName,
                ObjectiveCriteria.DUMMY,
                Component.literal("§e§lBedwars"),
                ObjectiveCriteria.RenderType.INTEGER,
                true,
                new FixedFormat(Component.empty())
        );
        scoreboard.setDisplayObjective(DisplaySlot.SIDEBAR, objective);

        List<String> lines = new ArrayList<>();
        lines.add("§e§lBedwars");
        lines.add("Map: " + mapName);
        lines.add("Game Mode: " + currentGameMode);
        lines.add("§7Waiting for players...");
        lines.add(online + "/" + maxPlayers);
        lines.add("Game Starts In " + Math.max(0, countdownSecondsLeft) + " seconds");

        int scoreVal = lines.size();
        for (String lineText : lines) {
            ScoreHolder holder = ScoreHolder.forNameOnly(lineText);
            scoreboard.getOrCreatePlayerScore(holder, objective).set(scoreVal);
            scoreVal--;
        }
    }

    public void updateSidebarForAllPlayers() {
        for (ServerPlayer player : players) {
            sendSidebar(player);
        }
    }

    /**
     * The game sidebar for one player, using the waiting layout during the countdown. Otherwise
     * the objective is rebuilt and sent through packets to this player only. The lines are the
     * header, map, mode, kills, final kills, a separator, one line per team and a footer: 15 lines
     * with eight teams, scored 15 down to 1.
     */
    private void sendSidebar(ServerPlayer player) {
        if (player == null || player.level() == null || player.level().getServer() == null) return;

        if (countdownActive && !started) {
            int online = server.getPlayerList().getPlayers().size();
            int maxPlayers = (online > 8) ? 16 : 8;
            String mapName = (currentMapConfig != null && currentMapConfig.mapName != null) ? currentMapConfig.mapName : currentMapName;
            sendWaitingSidebar(player, mapName, online, maxPlayers);
            return;
        }

        Scoreboard scoreboard = player.level().getServer().getScoreboard();
        
        // Objective name is derived from the player's UUID
        String objectiveName = "bw_" + player.getUUID().toString().substring(0, Math.min(6, player.getUUID().toString().length()));
        Objective objective = scoreboard.getObjective(objectiveName);
        if (objective != null) {
            scoreboard.removeObjective(objective);
            // The remove packet clears the old lines on this client before the new objective is
            // added.
            player.connection.send(new ClientboundSetObjectivePacket(objective, ClientboundSetObjectivePacket.METHOD_REMOVE));
        }
        
        objective = scoreboard.addObjective(
                objectiveName,
                ObjectiveCriteria.DUMMY,
                Component.literal("§e§lBedwars"),
                ObjectiveCriteria.RenderType.INTEGER,
                true,
                new FixedFormat(Component.empty())
        );
        // Shown to this player alone: the server scoreboard's sidebar slot is shared by everyone
        player.connection.send(new ClientboundSetObjectivePacket(objective, ClientboundSetObjectivePacket.METHOD_ADD));
        player.connection.send(new ClientboundSetDisplayObjectivePacket(DisplaySlot.SIDEBAR, objective));

        String mapName = (currentMapConfig != null && currentMapConfig.mapName != null) ? currentMapConfig.mapName : currentMapName;
        
        List<String> lines = new ArrayList<>();
        lines.add("§e§lBedwars");
        lines.add("Map: " + mapName);
        lines.add("Mode: " + currentGameMode);

        int kills = killsMap.getOrDefault(player.getUUID(), 0);
        int finalKills = finalKillsMap.getOrDefault(player.getUUID(), 0);
        lines.add("Kills: " + kills);
        lines.add("Final Kills: " + finalKills);
        lines.add("§7----------------");

        for (TeamColor team : TeamColor.values()) {
            List<ServerPlayer> teamPlayers = getPlayersOnTeam(team);
            long livingCount = teamPlayers.stream().filter(p -> !p.isSpectator()).count();
            boolean hasBed = cachedBeds.containsKey(team);

            String statusSymbol;
            // The status per team is a tick when it has a bed and living members, the living count
            // once the bed is gone, and a cross otherwise, including a bed whose members are all
            // spectating.
            if (hasBed && livingCount > 0) {
                statusSymbol = "§a✓";
            } else if (!hasBed && livingCount > 0) {
                statusSymbol = "§e" + livingCount;
            } else {
                statusSymbol = "§c⨯";
            }
            
            // Capitalises the constant name, so RED becomes Red and Green stays Green.
            String teamNameFormatted = team.name().charAt(0) + team.name().substring(1).toLowerCase();
            lines.add(teamNameFormatted + ": " + statusSymbol);
        }
        lines.add("§8Bedwars Mod v1.0.0");

        int scoreVal = lines.size();
        for (String lineText : lines) {
            ScoreHolder holder = ScoreHolder.forNameOnly(lineText);
            scoreboard.getOrCreatePlayerScore(holder, objective).set(scoreVal);
            // Scores go into the server scoreboard and are also sent to this client as packets.
            player.connection.send(new ClientboundSetScorePacket(lineText, objectiveName, scoreVal, Optional.empty(), Optional.empty()));
            scoreVal--;
        }
    }

    /**
     * Sets the score of the text's name-only holder in objective to value.
     */
    private void updateScore(Scoreboard scoreboard, Objective objective, String text, int value) {
        ScoreHolder holder = ScoreHolder.forNameOnly(text);
        ScoreAccess access = scoreboard.getOrCreatePlayerScore(holder, objective);
        access.set(value);
    }

    /**
     * Active teams are those with a standing bed, a bot holder, a non-spectating member or a
     * member in respawnQueue. One active team wins, and none means a draw followed by endGame. It
     * does nothing before the game starts or after it ends. The living list only feeds the log
     * line.
     */
    public void checkWinConditionCompletely() {
        if (!started || isGameOver) return;

        // ── Collect active teams ───────────────────────────────────────
        // A team is active if it still has a bed, is held by a bot,
        // has a living player or has a player waiting to respawn.

        Set<TeamColor> activeTeams = new LinkedHashSet<>();

        // Teams with a bed and teams held by bots
        activeTeams.addAll(cachedBeds.keySet());
        activeTeams.addAll(botOccupiedTeams);

        // Teams with a living player or a player in the respawn queue
        for (Map.Entry<ServerPlayer, TeamColor> entry : playerTeams.entrySet()) {
            ServerPlayer p = entry.getKey();
            TeamColor team = entry.getValue();
            if (p == null || team == null) continue;

            // A spectating player still keeps the team alive while in the respawn queue
            if (!p.isSpectator()) {
                activeTeams.add(team);
            } else if (respawnQueue.containsKey(p)) {
                activeTeams.add(team);
            }
        }

        // ── Living count (humans + bots) ───────────────────────────────
        List<ServerPlayer> livingPlayers = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (playerTeams.containsKey(player) && !player.isSpectator()) {
                livingPlayers.add(player);
            }
        }
        // Add living bots from playerTeams as well
        for (ServerPlayer p : playerTeams.keySet()) {
            if (p instanceof BedwarsBot && !p.isSpectator() && !livingPlayers.contains(p)) {
                livingPlayers.add(p);
            }
        }

        LOGGER.info("Win check: activeTeams={} {}, living={}",
                activeTeams.size(), activeTeams, livingPlayers.size());

        // The winners' non-spectating members also get the coloured rockets from
        // spawnVictoryFireworks, on top of the plain ones that triggerVictoryTeam launches.
        if (activeTeams.size() == 1) {
            TeamColor winner = activeTeams.iterator().next();
            LOGGER.info("VICTORY for team {}", winner);
            triggerVictoryTeam(winner);
            // Fireworks for living players of the winning team
            for (ServerPlayer p : new ArrayList<>(playerTeams.keySet())) {
                if (playerTeams.get(p) == winner && !p.isSpectator()) {
                    spawnVictoryFireworks(p, 5);
                }
            }
        } else if (activeTeams.isEmpty()) {
            broadcast("§eThe game ended in a draw!");
            endGame();
        }
        // If activeTeams.size() > 1 → game continues
    }

    /**
     * Launches count rockets within one block of the player horizontally and one block above. Each
     * rocket carries five single-colour bursts that fade to white with trail and twinkle, and has
     * a flight duration of 1.
     */
    private static void spawnVictoryFireworks(ServerPlayer player, int count) {
        if (player == null || player.level() == null) return;
        ServerLevel level = player.level();

        int[] colorArr = {0xFFD700, 0xFF8C00, 0xFFA500, 0xFFFF00, 0xFF4500}; // gold, dark orange, orange, yellow, orange red

        List<FireworkExplosion> explosions = new ArrayList<>();
        for (int color : colorArr) {
            IntList colors = new IntArrayList();
            colors.add(color);
            IntList fadeColors = new IntArrayList();
            fadeColors.add(0xFFFFFF); // white fade out

            explosions.add(new FireworkExplosion(
                FireworkExplosion.Shape.BURST,
                colors, fadeColors, true, true
            ));
        }

        ItemStack rocketStack = new ItemStack(Items.FIREWORK_ROCKET);

        rocketStack.set(
            DataComponents.FIREWORKS,
            new Fireworks(1, explosions)
        );

        RandomSource random = level.getRandom();

        for (int i = 0; i < count; i++) {
            double ox = (random.nextDouble() - 0.5) * 2;
            double oz = (random.nextDouble() - 0.5) * 2;
            var rocket = new FireworkRocketEntity(
                    level,
                    player.getX() + ox,
                    player.getY() + 1.0,
                    player.getZ() + oz,
                    rocketStack.copy()
            );
            level.addFreshEntity(rocket);
        }
    }

    /**
     * Guarded by isGameOver so it acts once per match, and clearing started stops the game tick.
     * It falls back to the first player's server when none is stored. Winners get five plain
     * rockets, and clearGame is scheduled 5 seconds later on the server thread.
     */
    private static void triggerVictoryTeam(TeamColor team) {
        if (isGameOver) return;
        isGameOver = true;
        started = false;

        MinecraftServer server = staticServer;
        if (server == null && !players.isEmpty()) {
            server = players.get(0).level().getServer();
            staticServer = server;
        }
        if (server == null) return;

        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            boolean isWinner = playerTeams.get(p) == team;

            p.connection.send(new ClientboundSetTitleTextPacket(
                    Component.literal(isWinner ? "§6§lVictory" : "§c§lGAME OVER!")
            ));
            p.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.literal(isWinner
                            ? "§eYour team won the Bedwars match!"
                            : "§7Team " + team.name() + " won!")
            ));

            if (isWinner && p.level() instanceof ServerLevel level) {
                ItemStack rocket = new ItemStack(Items.FIREWORK_ROCKET);
                RandomSource random = level.getRandom();

                for (int i = 0; i < 5; i++) {
                    double ox = (random.nextDouble() - 0.5) * 2;
                    double oz = (random.nextDouble() - 0.5) * 2;
                    var fw = new FireworkRocketEntity(
                            level,
                            p.getX() + ox,
                            p.getY() + 1.0,
                            p.getZ() + oz,
                            rocket.copy()
                    );
                    level.addFreshEntity(fw);
                }
            }
        }

        // Clear the game on the server thread five seconds later
        server.execute(() -> {
            MinecraftServer srv = staticServer;
            new Timer(true).schedule(new TimerTask() {
                @Override
                public void run() {
                    srv.execute(HypixelMod::clearGame);
                }
            }, 5000L);
        });
    }

    
    /**
     * With a team, it defers to triggerVictoryTeam. Otherwise the single player wins alone, gets
     * eight coloured rockets, and clearGame is scheduled the same way.
     */
    private static void triggerVictoryPlayer(ServerPlayer player) {
        // Delegate to the team logic when the player has a team
        TeamColor team = playerTeams.get(player);
        if (team != null) {
            triggerVictoryTeam(team);
            return;
        }

        // Fallback: player has no team assignment.
        isGameOver = true;
        started = false;

        MinecraftServer server = staticServer;
        if (server == null && player.level().getServer() != null) {
            server = player.level().getServer();
            staticServer = server;
        }
        if (server == null) return;

        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            boolean isWinner = p.getUUID().equals(player.getUUID());
            String titleText = isWinner ? "§6§lVictory" : "§c§lGAME OVER!";
            String subtitleText = isWinner
                ? "§eYou are the last player standing!"
                : "§7" + player.getName().getString() + " won!";
            p.connection.send(new ClientboundSetTitleTextPacket(Component.literal(titleText)));
            p.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(subtitleText)));
        }

        spawnVictoryFireworks(player, 8);

        server.execute(() -> {
            MinecraftServer srv = staticServer;
            new Timer(true).schedule(new TimerTask() {
                @Override
                public void run() {
                    srv.execute(HypixelMod::clearGame);
                }
            }, 5000L);
        });
    }

    
    /**
     * Discards all bots and stops the match by setting isGameOver and clearing started. Team maps
     * and beds stay until startGame resets them.
     */
    void endGame() {
        for (BedwarsBot bot : new ArrayList<>(bots)) {
            bot.discard();
        }
        botAIs.clear();
        bots.clear();
        isGameOver = true;
        started = false;
    }

    /**
     * The egg is tracked until it dies, and team selects the wool colour.
     */
    public void startBridgeEgg(ThrownEgg egg, TeamColor team) {
        activeBridgeEggs.add(new BridgeEgg(egg, team));
    }

    private class BridgeEgg {
        private final ThrownEgg eggEntity;
        private final TeamColor team;

        BridgeEgg(ThrownEgg eggEntity, TeamColor team) {
            this.eggEntity = eggEntity;
            this.team = team;
        }

        /**
         * Each tick the block below the egg, if it is air, becomes team wool and is tracked in
         * placedBlocks. Map clears therefore remove the bridge, and collapse traps can drop it. A
         * null team builds in white.
         */
        void tick() {
            if (eggEntity == null || !eggEntity.isAlive()) return;
            ServerLevel level = (ServerLevel) eggEntity.level();
            // Place team wool in the air block below the egg
            BlockPos currentPos = eggEntity.blockPosition().below();
            if (level.getBlockState(currentPos).isAir()) {
                BlockState woolState = switch (team != null ? team : TeamColor.WHITE) {
                    case RED -> Blocks.RED_WOOL.defaultBlockState();
                    case BLUE -> Blocks.BLUE_WOOL.defaultBlockState();
                    case Green -> Blocks.LIME_WOOL.defaultBlockState();
                    case YELLOW -> Blocks.YELLOW_WOOL.defaultBlockState();
                    case AQUA -> Blocks.CYAN_WOOL.defaultBlockState();
                    case WHITE -> Blocks.WHITE_WOOL.defaultBlockState();
                    case PINK -> Blocks.PINK_WOOL.defaultBlockState();
                    case GRAY -> Blocks.GRAY_WOOL.defaultBlockState();
                };
                level.setBlock(currentPos, woolState, 3);
                placedBlocks.add(currentPos);
            }
        }
    }

    /**
     * Dead eggs are pruned before the rest are ticked.
     */
    private void tickBridgeEggs() {
        activeBridgeEggs.removeIf(bridgeEgg -> bridgeEgg.eggEntity == null || !bridgeEgg.eggEntity.isAlive());

        for (BridgeEgg egg : activeBridgeEggs) {
            egg.tick();
        }
    }

    /**
     * The silverfish spawns in the overworld at the player's coordinates and fights for the
     * player's team. If the player has no team, the bug treats every player who has a team as an
     * enemy.
     */
    public void startBedbug(ServerPlayer player) {
        ServerLevel level = server.overworld();
        Silverfish bug = new Silverfish(EntityType.SILVERFISH, level);
        bug.setPos(player.getX(), player.getY(), player.getZ());
        level.addFreshEntity(bug);

        TeamColor team = playerTeams.get(player);
        activeBedbugs.add(new Bedbug(bug, team, player));
    }

    /**
     * Expired bugs are pruned first, so only live ones tick.
     */
    private void tickBedbugs() {
        activeBedbugs.removeIf(Bedbug::isExpired);

        for (Bedbug bug : activeBedbugs) {
            bug.tick();
        }
    }

    /**
     * Registers a golem that has already been spawned; it fights until it is killed.
     */
    public void addTeamProtector(IronGolem golem, TeamColor team, ServerPlayer owner) {
        teamProtectors.add(new TeamProtector(golem, team, owner));
    }

    private void tickProtectors() {
        teamProtectors.removeIf(p -> p.golem == null || !p.golem.isAlive());

        for (TeamProtector protector : teamProtectors) {
            protector.tick();
        }
    }

    // Nearest living enemy of a team (another team, not spectating) near an entity
    private ServerPlayer findNearestEnemy(Entity from, TeamColor team) {
        // The search radius is 16 blocks, compared by squared distance, so a player exactly 16
        // blocks away is out of range. Bots count through getAllCombatPlayers. Example: with
        // enemies at 5 and 12 blocks, the one at 5 is returned.
        ServerPlayer nearest = null;
        double nearestDist = 16.0 * 16.0;
        for (ServerPlayer p : getAllCombatPlayers()) {
            if (p.isSpectator() || !p.isAlive() || getPlayerTeam(p) == team) continue;
            double d = p.distanceToSqr(from);
            if (d < nearestDist) {
                nearest = p;
                nearestDist = d;
            }
        }
        return nearest;
    }

    /**
     * Golems and bedbugs are matched by identity first, and are allies when they belong to the
     * player's team. Another player is an ally only when both have the same non-null team; any
     * other entity is not an ally.
     */
    public boolean isAllyEntity(LivingEntity entity, ServerPlayer player) {
        for (TeamProtector protector : teamProtectors) {
            if (protector.golem == entity) return protector.team == getPlayerTeam(player);
        }
        for (Bedbug bug : activeBedbugs) {
            if (bug.silverfish == entity) return bug.team == getPlayerTeam(player);
        }
        if (entity instanceof ServerPlayer entityPlayer) {
            TeamColor entityTeam = getPlayerTeam(entityPlayer);
            TeamColor playerTeam = getPlayerTeam(player);
            return entityTeam != null && entityTeam == playerTeam;
        }
        return false;
    }
}
