// Stand-in for Minecraft 1.21.11 (Mojang names): where a living entity holds or wears an item
package net.minecraft.world.entity;

/**
 * Minecraft also has BODY and SADDLE slots.
 */
public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD }
