package com.me.hypixelmod;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BedwarsGame {
    private static final Logger LOGGER = LoggerFactory.getLogger(BedwarsGame.class);

    private final MinecraftServer server;

    public static List<ServerPlayer> players = new ArrayList<>();
    static final Map<ServerPlayer, TeamColor> playerTeams = new HashMap<>();
    private static final Map<TeamColor, BlockPos> cachedBeds = new HashMap<>();
    static final Set<BlockPos> placedBlocks = new HashSet<>();
    public static final Map<TeamColor, BlockPos> teamBasePositions = new HashMap<>();

    private final List<BlockPos> diamondGenTargets = new ArrayList<>();
    private final List<BlockPos> emeraldGenTargets = new ArrayList<>();

    private final Map<ServerPlayer, Integer> respawnQueue = new HashMap<>();

    private int diamondSpawnCooldownTicks = 0;
    private int emeraldSpawnCooldownTicks = 0;

    private int diamondTier = 1;
    private int emeraldTier = 1;

    /** Bots taking part in the game. */
    public static final List<BedwarsBot> bots       = new ArrayList<>();
    private final Map<BedwarsBot, BedwarsBotAI> botAIs = new HashMap<>();

    /** Bots that died and are waiting to respawn. */
    private final Map<BedwarsBot, Integer> botRespawnQueue = new HashMap<>();

    public BlockPos getBedPos(TeamColor team) { return cachedBeds.get(team); }

    /** Returns true if the team still has a registered bed (bed is alive). */
    public boolean cachedBedsContains(TeamColor team) { return cachedBeds.containsKey(team); }

    /** Public wrapper for destroyTeamBedBlocks. */
    public BlockPos destroyTeamBedBlocksPublic(TeamColor team) { return destroyTeamBedBlocks(team); }

    /** Public wrapper for broadcast. */
    public void broadcastPublic(String msg) { broadcast(msg); }

    /** Mark a position as player-placed. */
    public static void markPlacedBlock(BlockPos pos) {
        placedBlocks.add(pos);
    }

    /** Returns the players currently connected to the server. */
    public List<ServerPlayer> getHumanPlayers() {
        return server.getPlayerList().getPlayers();
    }

    /** Returns the server's players and the bots combined. */
    public List<ServerPlayer> getAllCombatPlayers() {
        List<ServerPlayer> all = new ArrayList<>(server.getPlayerList().getPlayers());
        all.addAll(bots);
        return all;
    }

    /** Returns the nearest known diamond generator position, or null. */
    public BlockPos getNearestDiamondGen(BlockPos from) {
        BlockPos best = null; double bestD = Double.MAX_VALUE;
        for (BlockPos p : diamondGenTargets) { double d = p.distSqr(from); if (d < bestD) { bestD = d; best = p; } }
        return best;
    }
    /** True if any diamond generator block positions are known. */
    public boolean hasDiamondGens() { return !diamondGenTargets.isEmpty(); }

    /** Returns the nearest known emerald generator position, or null. */
    public BlockPos getNearestEmeraldGen(BlockPos from) {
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
        player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§c§lBed Destroyed")));
        player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§eYou will no longer respawn")));
        player.sendSystemMessage(Component.literal("§c§lBed Destroyed! §eYou will no longer respawn."));
    }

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
                player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("")));
                player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("")));

                player.setGameMode(GameType.SURVIVAL);
                player.setHealth(player.getMaxHealth());
                player.getFoodData().setFoodLevel(20);
                player.getFoodData().setSaturation(20f);

                // Teleport to the team's bed, falling back to the team's base position
                TeamColor team = playerTeams.get(player);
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
                boolean hasIronGoldPick = false;
                boolean hasIronGoldAxe = false;
                
                for (int i = 0; i < inventory.getContainerSize(); i++) {
                    ItemStack invStack = inventory.getItem(i);
                    if (!invStack.isEmpty()) {
                        // Check for any pickaxe
                        if (invStack.is(ItemTags.PICKAXES)) {
                            hasIronGoldPick = true;
                        }
                        // Check for any axe
                        if (invStack.is(ItemTags.AXES)) {
                            hasIronGoldAxe = true;
                        }
                    }
                }

                // Add a wooden pickaxe with Efficiency I if they had a pickaxe
                RegistryAccess registryManager = player.level().registryAccess();
                Holder<Enchantment> efficiency = registryManager.lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(Enchantments.EFFICIENCY);
                
                if (hasIronGoldPick) {
                    ItemStack pickItem = new ItemStack(Items.WOODEN_PICKAXE);
                    pickItem.enchant(efficiency, 1);
                    inventory.add(pickItem);
                }
                
                // Add a wooden axe with Efficiency I if they had an axe
                if (hasIronGoldAxe) {
                    ItemStack axeItem = new ItemStack(Items.WOODEN_AXE);
                    axeItem.enchant(efficiency, 1);
                    inventory.add(axeItem);
                }
                
                // Add wooden sword if player doesn't already have any sword
                boolean hasSword = false;
                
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
        TeamColor team = playerTeams.get(player);
        if (team == null) return;

        boolean hasPermanentHelmet     = BedWarsPermanentItemHandler.isPermanentItem(player.getItemBySlot(EquipmentSlot.HEAD));
        boolean hasPermanentChestplate = BedWarsPermanentItemHandler.isPermanentItem(player.getItemBySlot(EquipmentSlot.CHEST));
        boolean hasPermanentLeggings   = BedWarsPermanentItemHandler.isPermanentItem(player.getItemBySlot(EquipmentSlot.LEGS));
        boolean hasPermanentBoots      = BedWarsPermanentItemHandler.isPermanentItem(player.getItemBySlot(EquipmentSlot.FEET));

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
        diamondTier = 2;
        broadcast("§b§lDIAMOND GENERATORS → TIER 2");
        resetDiamondCooldown();
        updateHologramStaticTitles();
    }

    private void upgradeDiamondTier3() {
        diamondTier = 3;
        broadcast("§b§lDIAMOND GENERATORS → TIER 3 (15s)");
        resetDiamondCooldown();
        updateHologramStaticTitles();
    }

    private void upgradeEmeraldTier() {
        emeraldTier = 2;
        broadcast("§a§lEMERALD GENERATORS → TIER 2 (30s)");
        resetEmeraldCooldown();
    }

    private void resetDiamondCooldown() {
        diamondSpawnCooldownTicks = switch (diamondTier) {
            case 1  -> 600;
            case 2  -> 500;
            default -> 300;
        };
    }

    private void resetEmeraldCooldown() {
        emeraldSpawnCooldownTicks = emeraldTier == 1 ? 700 : 600;
    }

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

    private void spawnResource(Item item, int amount) {
        ServerLevel world = server.overworld();
        for (Map.Entry<TeamColor, BlockPos> entry : cachedBeds.entrySet()) {
            TeamColor team = entry.getKey();
            BlockPos bedPos = entry.getValue();
            BlockPos genOffset = getTeamGenOffset(team);
            BlockPos spawnPos = bedPos.offset(genOffset.getX(), 1, genOffset.getZ());
            dropItem(world, spawnPos, item, amount);
        }
    }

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
        TeamColor[] allTeams = TeamColor.values(); // 8 teams max
        
        // Shuffle ALL players so teams are randomized every game
        Collections.shuffle(players);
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
        
        TeamColor[] usedTeams = Arrays.copyOf(allTeams, activeTeams);
        
        int baseSize   = playerCount / activeTeams; // base players per team
        int extra      = playerCount % activeTeams; // first N teams get +1
        
        int playerIndex = 0;
        for (int teamIdx = 0; teamIdx < activeTeams; teamIdx++) {
            int teamSize = baseSize + (teamIdx < extra ? 1 : 0);
            TeamColor team = usedTeams[teamIdx];
            for (int i = 0; i < teamSize; i++) {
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
        BlockPos rotatedOffset = rotateOffsetForTeam(redTeamRelativeOffset, team);
        
        int teamX = redTeamBasePos.getX() + rotatedOffset.getX();
        int teamY = redTeamBasePos.getY() + rotatedOffset.getY();
        int teamZ = redTeamBasePos.getZ() + rotatedOffset.getZ();
        
        return new BlockPos(teamX, teamY, teamZ);
    }
}
