package com.me.hypixelmod;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BedwarsGame {
    private static MapConfig currentMapConfig;
    private static final Logger LOGGER = LoggerFactory.getLogger(BedwarsGame.class);

    private final MinecraftServer server;
    static final Map<ServerPlayer, TeamColor> playerTeams = new HashMap<>();
    private static final Map<TeamColor, BlockPos> cachedBeds = new HashMap<>();
    public static final Map<TeamColor, BlockPos> teamBasePositions = new HashMap<>();
    private static boolean started = false;

    private static boolean isGameOver = false;
    public static Map<UUID, Integer> killsMap = new HashMap<>();
    public static Map<UUID, Integer> finalKillsMap = new HashMap<>();
    private static MinecraftServer staticServer;

    private final Map<BlockPos, TeamColor> bedPositionMap = new HashMap<>();

    public static final List<BedwarsBot> bots = new ArrayList<>();

    private final Map<BedwarsBot, BedwarsBotAI> botAIs = new HashMap<>();
    private final Map<BedwarsBot, Integer> botRespawnQueue = new HashMap<>();

    @FunctionalInterface
    private interface ShopMenuOpener {
        void open(ServerLevel level, Player player, Component name);
    }

    public static final Set<TeamColor> botOccupiedTeams = new HashSet<>();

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
                            if (cachedBeds.size() >= 8) break outer;
                        }
                    }
                }
            }
            LOGGER.info("Found {} beds.", cachedBeds.size());
            if (cachedBeds.isEmpty()) LOGGER.error("No beds found! Check structure placement and bed colors in the NBT.");
            spawnProtectedVillagersForBed(level);
        } else {
            LOGGER.error("Cannot scan beds: map config / spawnStructurePos is null");
        }
    }

    private void handleBotDeath(BedwarsBot bot, Entity killer) {
        TeamColor team = playerTeams.get(bot);
        if (team == null) {
            team = bot.team;
        }
        boolean hasBed = (team != null) && cachedBeds.containsKey(team);

        ServerLevel level = server.overworld();

        String botName = "Bot " + bot.botNumber;
        String message;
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
            bot.setDeltaMovement(0.0D, 0.0D, 0.0D);
            bot.setGameMode(GameType.SPECTATOR);
            botRespawnQueue.put(bot, 5);
        }
    }

    public void spawnProtectedVillagersForBed(ServerLevel level) {
        if (currentMapConfig == null || currentMapConfig.npcs == null) {
            return;
        }

        Object redNpcDataObj = currentMapConfig.npcs.get("RED");
        if (!(redNpcDataObj instanceof java.util.List<?>) || ((java.util.List<?>) redNpcDataObj).size() < 2) {
            LOGGER.error("Master RED NPC configuration is missing or invalid in map JSON!");
            return;
        }

        java.util.List<?> redNpcList = (java.util.List<?>) redNpcDataObj;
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

            String teamNameStr = team.name().toLowerCase();
            String formattedTeamName = teamNameStr.substring(0, 1).toUpperCase() + teamNameStr.substring(1);

            spawnFacingShopKeeper(level, shopPos, upgradesPos, Component.literal("Item Shop"), (lvl, player, name) -> openItemShopMenu(lvl, player, name));
            spawnFacingShopKeeper(level, upgradesPos, shopPos, Component.literal("Upgrades"), (lvl, player, name) -> openUpgradesMenu(lvl, player, name));
        }
    }

    private void spawnFacingShopKeeper(ServerLevel level, BlockPos pos, BlockPos lookAtPos, Component name, ShopMenuOpener menuOpener) {
        Mob mob = new Mob(EntityType.VILLAGER, level) {
            @Override protected SoundEvent getAmbientSound() { return null; }
            @Override protected SoundEvent getHurtSound(DamageSource source) { return null; }
            @Override protected SoundEvent getDeathSound() { return null; }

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
        float yaw = (float)(Math.atan2(dz, dx) * 57.29577951308232) - 90.0F;
        mob.setYRot(yaw);
        mob.setYHeadRot(yaw);

        mob.setInvulnerable(true);
        mob.setNoAi(true);
        mob.setPersistenceRequired();

        if (mob instanceof net.minecraft.world.entity.npc.villager.Villager villager) {
            net.minecraft.core.Holder<net.minecraft.world.entity.npc.villager.VillagerType> villagerType =
                    net.minecraft.core.registries.BuiltInRegistries.VILLAGER_TYPE.getOrThrow(net.minecraft.world.entity.npc.villager.VillagerType.PLAINS);
            net.minecraft.core.Holder<net.minecraft.world.entity.npc.villager.VillagerProfession> noneProfession =
                    net.minecraft.core.registries.BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(net.minecraft.world.entity.npc.villager.VillagerProfession.NONE);

            villager.setVillagerData(new net.minecraft.world.entity.npc.villager.VillagerData(
                    villagerType,
                    noneProfession,
                    1
            ));
        }

        mob.setCustomName(name);
        mob.setCustomNameVisible(true);

        level.addFreshEntity(mob);
    }

    private BlockPos parseOffset(Object npcDataObj) {
        if (npcDataObj instanceof java.util.List<?> list && list.size() >= 3) {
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

    public void spawnCustomShopKeeper(ServerLevel level, BlockPos pos, TeamColor team, String customName) {
        net.minecraft.world.entity.npc.villager.Villager shopVillager =
                new net.minecraft.world.entity.npc.villager.Villager(EntityType.VILLAGER, level);

        shopVillager.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        shopVillager.setNoAi(true);
        shopVillager.setInvulnerable(true);
        shopVillager.setPersistenceRequired();

        net.minecraft.core.Holder<net.minecraft.world.entity.npc.villager.VillagerType> villagerType =
                net.minecraft.core.registries.BuiltInRegistries.VILLAGER_TYPE.getOrThrow(net.minecraft.world.entity.npc.villager.VillagerType.PLAINS);

        net.minecraft.core.Holder<net.minecraft.world.entity.npc.villager.VillagerProfession> villagerProfession =
                net.minecraft.core.registries.BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(net.minecraft.world.entity.npc.villager.VillagerProfession.TOOLSMITH);

        shopVillager.setVillagerData(new net.minecraft.world.entity.npc.villager.VillagerData(
                villagerType,
                villagerProfession,
                2
        ));

        if (customName != null && !customName.isEmpty()) {
            shopVillager.setCustomName(net.minecraft.network.chat.Component.literal(customName));
            shopVillager.setCustomNameVisible(true);
        }

        level.addFreshEntity(shopVillager);
    }

    public static void handleChestPlacement(ServerLevel level, ServerPlayer player, BlockPos chestPos, BlockState placedBlock) {
        if (!placedBlock.is(Blocks.TRAPPED_CHEST)) return;


        level.setBlock(chestPos, Blocks.AIR.defaultBlockState(), 3);


        net.minecraft.core.Direction facing = player.getDirection();


        BlockState teamWool = PopUpTowerManager.getTeamWoolColor(player);


        PopUpTowerManager.runTowerAnimation(level, chestPos, facing, teamWool);
    }

    public static boolean teamHasBed(TeamColor team) {
        return false;
    }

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

    public static List<ServerPlayer> getPlayersOnTeam(TeamColor team) {
        List<ServerPlayer> list = new ArrayList<>();
        for (Map.Entry<ServerPlayer, TeamColor> entry : playerTeams.entrySet()) {
            if (entry.getValue() == team) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    public static void checkWinCondition() {

        if (!started || isGameOver) {
            return;
        }


        java.util.List<TeamColor> activeTeams = new java.util.ArrayList<>();

        for (TeamColor team : TeamColor.values()) {
            java.util.List<ServerPlayer> teamPlayers = getPlayersOnTeam(team);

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
                player.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(net.minecraft.network.chat.Component.literal("§c§lDRAW")));
                player.connection.send(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(net.minecraft.network.chat.Component.literal("§7No teams survived!")));
            }
            staticServer.execute(() -> {
                MinecraftServer srv = staticServer;
                new java.util.Timer().schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        srv.execute(HypixelMod::clearGame);
                    }
                }, 5000L);
            });
        }
    }
    private static void triggerVictory(TeamColor winningTeam) {
        isGameOver = true;

        if (staticServer == null) return;


        for (ServerPlayer player : staticServer.getPlayerList().getPlayers()) {

            boolean isWinner = playerTeams.get(player) == winningTeam;

            String titleText = isWinner ? "§6§lVICTORY!" : "§c§lGAME OVER!";
            String subtitleText = isWinner ? "§eYour team won the Bedwars match!" : "§7Team " + winningTeam.name() + " won!";


            player.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(net.minecraft.network.chat.Component.literal(titleText)));
            player.connection.send(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(net.minecraft.network.chat.Component.literal(subtitleText)));
        }


        staticServer.execute(() -> {
            MinecraftServer srv = staticServer;
            new java.util.Timer().schedule(new java.util.TimerTask() {
                @Override
                public void run() {

                    srv.execute(HypixelMod::clearGame);
                }
            }, 5000);
        });
    }
    public class BedWarsShopMenu extends ChestMenu {

        private final ServerLevel level;
        private final Component menuName;
        private final Player shopPlayer;
        private final int currentTabIndex;

        public BedWarsShopMenu(int containerId, Inventory playerInventory, ServerLevel level, Component menuName, int tabIndex) {


            super(MenuType.GENERIC_9x6, containerId, playerInventory, new SimpleContainer(54), 6);
            this.level = level;
            this.menuName = menuName;
            this.shopPlayer = playerInventory.player;
            this.currentTabIndex = tabIndex;


            // Shop slots never hand out their item: the top row switches tabs, the lower rows buy
            for (int i = 0; i < 54; i++) {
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

                                openTabbedShopMenu(level, player, menuName, slotIndex);
                            }
                        }

                        else if (slotIndex >= 19 && slotIndex <= 53) {
                            if (!level.isClientSide()) {

                                ItemStack clickedShopItem = getItem();
                                if (!clickedShopItem.isEmpty()) {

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



        private ItemStack getTeamColoredWool(Player player, int count) {
            TeamColor team = null;
            if (player instanceof ServerPlayer sp) team = playerTeams.get(sp);
            net.minecraft.world.item.Item wool = team != null ? team.getWoolItem() : net.minecraft.world.item.Items.WHITE_WOOL;
            return new ItemStack(wool, count);
        }

        private ItemStack getTeamColoredTerracotta(Player player, int count) {
            TeamColor team = null;
            if (player instanceof ServerPlayer sp) team = playerTeams.get(sp);
            net.minecraft.world.item.Item terracotta = team != null ? team.getTerracottaItem() : net.minecraft.world.item.Items.WHITE_TERRACOTTA;
            return new ItemStack(terracotta, count);
        }

        private ItemStack getTeamColoredGlass(Player player, int count) {
            TeamColor team = null;
            if (player instanceof ServerPlayer sp) team = playerTeams.get(sp);
            net.minecraft.world.item.Item glass = team != null ? team.getGlassItem() : net.minecraft.world.item.Items.WHITE_STAINED_GLASS;
            return new ItemStack(glass, count);
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            if (index < 54) {
                return ItemStack.EMPTY;
            }
            return super.quickMoveStack(player, index);
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }
    }
}
