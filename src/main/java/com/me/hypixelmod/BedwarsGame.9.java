package com.me.hypixelmod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.FixedFormat;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEgg;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ScoreAccess;
import net.minecraft.world.scores.ScoreHolder;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BedwarsGame {

    private static final Logger LOGGER = LoggerFactory.getLogger(BedwarsGame.class);

    private final MinecraftServer server;
    public static List<ServerPlayer> players = new ArrayList<>();
    static final Map<ServerPlayer, TeamColor> playerTeams = new HashMap<>();
    private static final Map<TeamColor, BlockPos> cachedBeds = new HashMap<>();
    static final Set<BlockPos> placedBlocks = new HashSet<>();

    public static String currentGameMode = "Solo";
    private final List<BridgeEgg> activeBridgeEggs = new ArrayList<>();
    private final List<Bedbug> activeBedbugs = new ArrayList<>();
    private final List<TeamProtector> teamProtectors = new ArrayList<>();
    private static boolean started = false;
    private static boolean isGameOver = false;
    public static String currentMapName = "Airshow";
    public static final Map<TeamColor, Long> emptyBedTimers = new HashMap<>();
    public static Map<UUID, Integer> killsMap = new HashMap<>();
    public static Map<UUID, Integer> finalKillsMap = new HashMap<>();
    private static MinecraftServer staticServer;
    private static MapConfig currentMapConfig;

    private final Map<ServerPlayer, Integer> respawnQueue = new HashMap<>();
    private boolean countdownActive = false;
    private int gameTicksElapsed = 0;
    private int countdownSecondsLeft = 10;

    public static final List<BedwarsBot> bots = new ArrayList<>();
    private final Map<BedwarsBot, BedwarsBotAI> botAIs = new HashMap<>();
    public static final Set<TeamColor> botOccupiedTeams = new HashSet<>();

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

    private void sendWaitingSidebar(ServerPlayer player, String mapName, int online, int maxPlayers) {
        if (player == null || player.level() == null || player.level().getServer() == null) return;
        Scoreboard scoreboard = player.level().getServer().getScoreboard();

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
            if (hasBed && livingCount > 0) {
                statusSymbol = "§a✓";
            } else if (!hasBed && livingCount > 0) {
                statusSymbol = "§e" + livingCount;
            } else {
                statusSymbol = "§c⨯";
            }
            
            String teamNameFormatted = team.name().charAt(0) + team.name().substring(1).toLowerCase();
            lines.add(teamNameFormatted + ": " + statusSymbol);
        }
        lines.add("§8Bedwars Mod v1.0.0");

        int scoreVal = lines.size();
        for (String lineText : lines) {
            ScoreHolder holder = ScoreHolder.forNameOnly(lineText);
            scoreboard.getOrCreatePlayerScore(holder, objective).set(scoreVal);
            scoreVal--;
        }
    }

    private void updateScore(Scoreboard scoreboard, Objective objective, String text, int value) {
        ScoreHolder holder = ScoreHolder.forNameOnly(text);
        ScoreAccess access = scoreboard.getOrCreatePlayerScore(holder, objective);
        access.set(value);
    }

    public void checkWinConditionCompletely() {
        if (!started || isGameOver) return;

        // ── Collect active teams ───────────────────────────────────────
        // A team is active if it still has a bed, is held by a bot,
        // has a living player or has a player waiting to respawn.

        Set<TeamColor> activeTeams = new java.util.LinkedHashSet<>();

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

    private static void spawnVictoryFireworks(ServerPlayer player, int count) {
        if (player == null || player.level() == null) return;
        ServerLevel level = player.level();

        int[] colorArr = {0xFFD700, 0xFF8C00, 0xFFA500, 0xFFFF00, 0xFF4500}; // gold, dark orange, orange, yellow, orange red

        List<net.minecraft.world.item.component.FireworkExplosion> explosions = new ArrayList<>();
        for (int color : colorArr) {
            it.unimi.dsi.fastutil.ints.IntList colors = new it.unimi.dsi.fastutil.ints.IntArrayList();
            colors.add(color);
            it.unimi.dsi.fastutil.ints.IntList fadeColors = new it.unimi.dsi.fastutil.ints.IntArrayList();
            fadeColors.add(0xFFFFFF); // white fade out

            explosions.add(new net.minecraft.world.item.component.FireworkExplosion(
                net.minecraft.world.item.component.FireworkExplosion.Shape.BURST,
                colors, fadeColors, true, true
            ));
        }

        ItemStack rocketStack = new ItemStack(Items.FIREWORK_ROCKET);

        rocketStack.set(
            net.minecraft.core.component.DataComponents.FIREWORKS,
            new net.minecraft.world.item.component.Fireworks(1, explosions)
        );

        RandomSource random = level.getRandom();

        for (int i = 0; i < count; i++) {
            double ox = (random.nextDouble() - 0.5) * 2;
            double oz = (random.nextDouble() - 0.5) * 2;
            var rocket = new net.minecraft.world.entity.projectile.FireworkRocketEntity(
                    level,
                    player.getX() + ox,
                    player.getY() + 1.0,
                    player.getZ() + oz,
                    rocketStack.copy()
            );
            level.addFreshEntity(rocket);
        }
    }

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
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    srv.execute(HypixelMod::clearGame);
                }
            }, 5000L);
        });
    }

    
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
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    srv.execute(HypixelMod::clearGame);
                }
            }, 5000L);
        });
    }

    
    void endGame() {
        for (BedwarsBot bot : new ArrayList<>(bots)) {
            bot.discard();
        }
        botAIs.clear();
        bots.clear();
        isGameOver = true;
        started = false;
    }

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

    private void tickBridgeEggs() {
        activeBridgeEggs.removeIf(bridgeEgg -> bridgeEgg.eggEntity == null || !bridgeEgg.eggEntity.isAlive());

        for (BridgeEgg egg : activeBridgeEggs) {
            egg.tick();
        }
    }

    public void startBedbug(ServerPlayer player) {
        ServerLevel level = server.overworld();
        Silverfish bug = new Silverfish(EntityType.SILVERFISH, level);
        bug.setPos(player.getX(), player.getY(), player.getZ());
        level.addFreshEntity(bug);

        TeamColor team = playerTeams.get(player);
        activeBedbugs.add(new Bedbug(bug, team, player));
    }

    private class Bedbug {
        private final Silverfish silverfish;
        private final TeamColor team;
        private final ServerPlayer owner;
        private int lifeTicks;

        Bedbug(Silverfish silverfish, TeamColor team, ServerPlayer owner) {
            this.silverfish = silverfish;
            this.team = team;
            this.owner = owner;
            this.lifeTicks = 300;
        }

        void tick() {
            lifeTicks--;
            if (silverfish == null || !silverfish.isAlive()) return;

        }

        boolean isExpired() {
            return lifeTicks <= 0 || silverfish == null || !silverfish.isAlive();
        }
    }

    private void tickBedbugs() {
        activeBedbugs.removeIf(Bedbug::isExpired);

        for (Bedbug bug : activeBedbugs) {
            bug.tick();
        }
    }

    public void addTeamProtector(IronGolem golem, TeamColor team, ServerPlayer owner) {
        teamProtectors.add(new TeamProtector(golem, team, owner));
    }

    private class TeamProtector {
        private final IronGolem golem;
        private final TeamColor team;
        private final ServerPlayer owner;

        TeamProtector(IronGolem golem, TeamColor team, ServerPlayer owner) {
            this.golem = golem;
            this.team = team;
            this.owner = owner;
        }

        void tick() {
            if (golem == null || !golem.isAlive()) return;
        }
    }

    private void tickProtectors() {
        teamProtectors.removeIf(p -> p.golem == null || !p.golem.isAlive());

        for (TeamProtector protector : teamProtectors) {
            protector.tick();
        }
    }

    public boolean isAllyEntity(LivingEntity entity, ServerPlayer player) {
        if (entity instanceof ServerPlayer entityPlayer) {
            TeamColor entityTeam = getPlayerTeam(entityPlayer);
            TeamColor playerTeam = getPlayerTeam(player);
            return entityTeam != null && entityTeam == playerTeam;
        }
        return false;
    }

}
