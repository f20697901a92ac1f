/*
 * Helpers that act as a player on the live test server from BedwarsTestBase: filling and reading
 * inventories, using items through the player's server game mode, clicking menu slots, and finding
 * entities. Static helpers need only a player. Instance helpers use the server field, so they work
 * only after startServer has run for the test.
 */
package com.me.hypixelmod;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** What a player does in these tests: hold, use, click, walk; and what the world shows. */
abstract class ActionTestBase extends BedwarsTestBase {
    static TeamColor team(ServerPlayer p) {
        // Null when the player is not in the game's team map.
        return BedwarsGame.playerTeams.get(p);
    }

    static void give(ServerPlayer p, Item item, int count) {
        // Placement follows the inventory's own add rules, merging into a matching stack or taking
        // a free slot.
        p.getInventory().add(new ItemStack(item, count));
    }

    static ItemStack hold(ServerPlayer p, Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        // Overwrites the selected hotbar slot. The stack handed to setItem is returned so tests
        // can inspect it afterwards.
        p.getInventory().setItem(p.getInventory().getSelectedSlot(), stack);
        return stack;
    }

    static int count(ServerPlayer p, Item item) {
        int n = 0;
        // Covers the whole container, which is wider than the 36 slots BedWarsPermanentItemHandler
        // scans.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(item)) n += p.getInventory().getItem(i).getCount();
        }
        return n;
    }

    static InteractionResult use(ServerPlayer p) {
        // Goes through the server game mode, so the mod's use hooks run as in play.
        return p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    static InteractionResult useOn(ServerPlayer p, BlockPos pos, Direction face) {
        // Aims at the centre of the block on the given face, with the hit point outside the block.
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), face, pos, false);
        return p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }

    static void click(ServerPlayer p, int slot) {
        // Button 0 with PICKUP is a left click on that slot of the open menu.
        p.containerMenu.clicked(slot, 0, ClickType.PICKUP, p);
    }

    static String lastChat(ServerPlayer p) {
        List<String> lines = chat(p);
        // Throws when the player has no chat lines.
        return lines.get(lines.size() - 1);
    }

    /** Right-clicks the villager with this name nearest to the player. */
    void open(ServerPlayer p, String name) {
        // Among mobs with exactly this custom name, picks the one nearest the player. It throws
        // NoSuchElementException when none exists.
        entities(Mob.class).stream().filter(m -> m.getCustomName() != null && m.getCustomName().getString().equals(name))
                .min(Comparator.comparingDouble(m -> m.distanceToSqr(p))).orElseThrow().interact(p, InteractionHand.MAIN_HAND);
    }

    void moveTo(Entity e, double x, double y, double z) {
        // Absolute coordinates in the overworld; yaw and pitch reset to 0.
        e.teleportTo(server.overworld(), x, y, z, Set.of(), 0, 0, false);
    }

    <T extends Entity> List<T> entities(Class<T> type) {
        // Only entities inside this 400 by 400 box around the origin, from y -64 to 320, are
        // found.
        return server.overworld().getEntitiesOfClass(type, new AABB(-200, -64, -200, 200, 320, 200), e -> true);
    }
}
