package com.me.hypixelmod;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public class BedwarsGame {

	// ─────────────────────────────────────────────
	// MENUS & SHOP SYSTEM
	// ─────────────────────────────────────────────

	public class BedWarsShopMenu extends ChestMenu {
		private final ServerLevel level;

		// ====================== HELPER METHODS FOR DYNAMIC COST PARSING ======================

		private String getCostText(ItemStack item) {
			ItemLore loreComponent = item.get(DataComponents.LORE);
			if (loreComponent != null && !loreComponent.lines().isEmpty()) {
				String fullText = loreComponent.lines().get(0).getString();
				if (fullText.startsWith("Cost: ")) {
					return fullText.substring(6).trim();
				}
			}
			return null;
		}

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

		private boolean hasAndRemoveCurrency(Player player, Item currencyItem, int requiredAmount) {
			net.minecraft.world.entity.player.Inventory inv = player.getInventory();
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

		private void handleSwordPurchase(Player player, ItemStack newSwordStack) {
			net.minecraft.world.entity.player.Inventory inv = player.getInventory();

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

		public enum ToolType {PICKAXE, AXE}

		private void handleToolPurchase(Player player, ItemStack newToolStack, ToolType type) {
			net.minecraft.world.entity.player.Inventory inv = player.getInventory();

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

		private boolean isToolOfType(ItemStack stack, ToolType type) {
			String name = stack.getItem().getDescriptionId().toLowerCase();
			if (type == ToolType.PICKAXE) return name.contains("pickaxe");
			if (type == ToolType.AXE)
				return name.contains("axe") && !name.contains("pickaxe");
			return false;
		}

		private Item getMatchingLeggings(Item bootsItem) {
			if (bootsItem == Items.LEATHER_BOOTS) return Items.LEATHER_LEGGINGS;
			if (bootsItem == Items.CHAINMAIL_BOOTS) return Items.CHAINMAIL_LEGGINGS;
			if (bootsItem == Items.IRON_BOOTS) return Items.IRON_LEGGINGS;
			if (bootsItem == Items.GOLDEN_BOOTS) return Items.GOLDEN_LEGGINGS;
			if (bootsItem == Items.DIAMOND_BOOTS) return Items.DIAMOND_LEGGINGS;
			if (bootsItem == Items.NETHERITE_BOOTS) return Items.NETHERITE_LEGGINGS;
			return null;
		}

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

		public void openTabbedShopMenu(ServerLevel level, Player player, Component name, int tabIndex) {
			player.openMenu(new SimpleMenuProvider(
					(containerId, inventory, p) -> new BedWarsShopMenu(containerId, inventory, level, name, tabIndex),
					name
			));
		}

		// ====================== DEATH EVENT HANDLER ======================

		public static void registerDeathHandler() {
			ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
				if (alive) return;

				net.minecraft.world.entity.player.Inventory oldInv = oldPlayer.getInventory();
				net.minecraft.world.entity.player.Inventory newInv = newPlayer.getInventory();
				ServerLevel level = newPlayer.level();
				net.minecraft.core.HolderLookup.Provider registries = level.registryAccess();
				Holder<Enchantment> efficiencyHolder = registries
						.lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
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
		openTabbedShopMenu(level, player, name, 0);
	}

	public void openTabbedShopMenu(ServerLevel level, Player player, Component name, int tabIndex) {
		player.openMenu(new SimpleMenuProvider(
				(containerId, inventory, p) -> new BedWarsShopMenu(containerId, inventory, level, name, tabIndex),
				name
		));
	}

	private void openUpgradesMenu(ServerLevel level, Player player, Component name) {
		player.openMenu(new SimpleMenuProvider(
				(containerId, inventory, p) -> new BedWarsUpgradesMenu(containerId, inventory, level),
				name
		));
	}
}
