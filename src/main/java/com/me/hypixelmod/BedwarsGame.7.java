package com.me.hypixelmod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BedwarsGame {
    private final MinecraftServer server;
    
    static final Map<ServerPlayer, TeamColor> playerTeams = new HashMap<>();
    
    // Bed position of each team
    private static final Map<TeamColor, BlockPos> cachedBeds = new HashMap<>();

    /**
     * Team upgrades shop menu; clicking a slot triggers a purchase instead of taking the item.
     */
    public static class BedWarsUpgradesMenu extends ChestMenu {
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
                        player.addEffect(new MobEffectInstance(MobEffects.HASTE, -1, amplifier, true, false));
                    }

                    // 2. Apply Heal Pool (if near bed)
                    if (upgrades.hasHealPool() && cachedBeds.containsKey(team)) {
                        BlockPos bedPos = cachedBeds.get(team);
                        if (player.blockPosition().closerThan(bedPos, 15.0)) {
                            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 0, true, false));
                        }
                    }

                    // 3. Apply Sharpness & Protection Upgrades to player's gear
                    if (upgrades.getSharpnessLevel() > 0) {
                        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                            ItemStack stack = player.getInventory().getItem(i);
                            if (!stack.isEmpty()) {
                                String name = stack.getItem().getDescriptionId().toLowerCase();
                                if (name.contains("sword") || name.contains("axe")) {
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
        private static final Map<TeamColor, Integer> forgeTimers = new HashMap<>();

        public static void registerForgeTicks(BedwarsGame gameInstance) {
            ServerTickEvents.END_SERVER_TICK.register(server -> {
                ServerLevel level = server.overworld();
                for (Map.Entry<TeamColor, BlockPos> entry : cachedBeds.entrySet()) {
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
                    BlockPos genPos = getTeamGenOffset(team);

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

        private static int getEmeraldInterval(int level) {
            return level >= 4 ? 200 : 320;
        }
    }
}
