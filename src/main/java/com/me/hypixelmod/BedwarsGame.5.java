package com.me.hypixelmod;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public class BedwarsGame {
    public class BedWarsShopMenu extends ChestMenu {
        private final ServerLevel level;
        private final Component menuName;
        private final Player shopPlayer;
        private final int currentTabIndex;

        private void populateShopContents(int tabIndex) {
            HolderLookup.Provider registries = level.registryAccess();
            Holder<Enchantment> unbreakingHolder = registries.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.UNBREAKING);
            Holder<Enchantment> knockbackHolder = registries.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.KNOCKBACK);
            Holder<Enchantment> powerHolder = registries.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.POWER);
            Holder<Enchantment> punchHolder = registries.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.PUNCH);
            Holder<Enchantment> efficiencyHolder = registries.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.EFFICIENCY);

            ItemStack quickBuyIcon = new ItemStack(Items.NETHER_STAR);
            quickBuyIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Quick Buy").withStyle(ChatFormatting.YELLOW));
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

                if (!hasPlayerShears(shopPlayer)) { getSlot(21).set(createShopItem(Items.SHEARS, "20 Iron (Permanent)"));
                } else { ItemStack i = new ItemStack(Items.SHEARS); i.set(DataComponents.CUSTOM_NAME, Component.literal("Already Owned").withStyle(ChatFormatting.GREEN)); getSlot(21).set(i); }

            } else if (tabIndex == 4) {
                getSlot(19).set(createShopItem(Items.BOW, "12 Gold"));
                ItemStack power3Bow = new ItemStack(Items.BOW); power3Bow.enchant(powerHolder, 1); power3Bow.set(DataComponents.CUSTOM_NAME, Component.literal("Power Bow").withStyle(ChatFormatting.GOLD)); setLore(power3Bow, "24 Gold"); getSlot(20).set(power3Bow);
                ItemStack power5Bow = new ItemStack(Items.BOW); power5Bow.enchant(powerHolder, 2); power5Bow.enchant(punchHolder, 2); power5Bow.set(DataComponents.CUSTOM_NAME, Component.literal("Punch Bow").withStyle(ChatFormatting.GOLD)); setLore(power5Bow, "6 Emeralds"); getSlot(21).set(power5Bow);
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

                ItemStack CompactPopupTower = new ItemStack(Items.TRAPPED_CHEST);
                CompactPopupTower.set(DataComponents.CUSTOM_NAME,Component.literal("Compact Popup Tower").withStyle(ChatFormatting.GRAY));
                setLore(CompactPopupTower,"24 Iron");
                getSlot(29).set(CompactPopupTower);

                ItemStack Sponge = new ItemStack(Items.SPONGE,6);
                Sponge.set(DataComponents.CUSTOM_NAME,Component.literal("Sponge").withStyle(ChatFormatting.GRAY));
                setLore(Sponge,"3 Gold");
                getSlot(30).set(Sponge);

                ItemStack MagicMilk = new ItemStack(Items.MILK_BUCKET);
                MagicMilk.set(DataComponents.CUSTOM_NAME,Component.literal("MAGIC MILK").withStyle(ChatFormatting.GRAY));
                setLore(MagicMilk,"4 Gold");
                getSlot(31).set(MagicMilk);


            } else if (tabIndex == 7) {
                ItemStack jumpPotion = new ItemStack(Items.SPLASH_POTION);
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

        private void handlePurchase(Player player, ItemStack item, int slotIndex) {
            Item rawItem = item.getItem();
            String itemName = item.getHoverName().getString();
            String costText = getCostText(item);

            if (costText == null) return;
            CurrencyCost cost = parseCost(costText);
            if (cost == null) return;

            if (itemName.contains("Permanent") || itemName.contains("Already Owned") || itemName.contains("Max Tier Reached")) return;

            if (!hasAndRemoveCurrency(player, cost.currencyItem, cost.amount)) {
                player.sendSystemMessage(Component.literal("Not enough " + cost.currencyName + "!").withStyle(ChatFormatting.RED));
                return;
            }

            ItemStack itemToGive = item.copy();
            itemToGive.remove(DataComponents.LORE);

            if (rawItem == Items.WHITE_WOOL) { itemToGive = getTeamColoredWool(player, item.getCount()); }
            else if (rawItem == Items.ORANGE_TERRACOTTA) { itemToGive = getTeamColoredTerracotta(player, item.getCount()); }
            else if (rawItem == Items.WHITE_STAINED_GLASS) { itemToGive = getTeamColoredGlass(player, item.getCount()); }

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
            if (itemStrName.contains("pickaxe")) {
                handleToolPurchase(player, itemToGive, ToolType.PICKAXE);
                player.sendSystemMessage(Component.literal("Successfully purchased " + itemName).withStyle(ChatFormatting.GREEN));
                openTabbedShopMenu(level, player, menuName, currentTabIndex);
                return;
            }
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

            if (!player.getInventory().add(itemToGive)) {
                player.drop(itemToGive, false);
            }
            player.sendSystemMessage(Component.literal("Successfully purchased " + itemName).withStyle(ChatFormatting.GREEN));
        }

        // Tier of the next pickaxe on offer; 5 means the player already has the best one.
        private int getPlayerPickaxeTier(Player player) {
            Inventory inv = player.getInventory();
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

        private boolean hasPlayerShears(Player player) {
            Inventory inv = player.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                if (inv.getItem(i).is(Items.SHEARS)) return true;
            }
            return false;
        }

        public enum ToolType { PICKAXE, AXE }

        private static class CurrencyCost {
            final Item currencyItem;
            final int amount;
            final String currencyName;
            CurrencyCost(Item currencyItem, int amount, String currencyName) {
                this.currencyItem = currencyItem;
                this.amount = amount;
                this.currencyName = currencyName;
            }
        }
    }
}
