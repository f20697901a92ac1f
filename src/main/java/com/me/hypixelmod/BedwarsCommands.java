/*
 * Registers a /bedwars command tree for sources with permission level 2. Its subcommands start,
 * pause, unpause and clear a game through HypixelMod, and under trigger force diamond tiers 2 and
 * 3, emerald tier 2, or bed destruction. Every branch returns 1 after calling HypixelMod.
 */
package com.me.hypixelmod;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

public class BedwarsCommands {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so it covers every subcommand.
        LiteralArgumentBuilder<CommandSourceStack> bedwars = Commands.literal("bedwars").requires(source -> source.hasPermission(2));

        bedwars.then(Commands.literal("start").executes(context -> {
            // start hands HypixelMod the server's player list as it stands when the command runs.
            List<ServerPlayer> players = context.getSource().getServer().getPlayerList().getPlayers();
            HypixelMod.startNewGame(context.getSource().getServer(), players);
            return 1;
        }));

        bedwars.then(Commands.literal("pause").executes(context -> {
            HypixelMod.pauseGame(context.getSource().getServer());
            return 1;
        }));

        bedwars.then(Commands.literal("unpause").executes(context -> {
            HypixelMod.unpauseGame(context.getSource().getServer());
            return 1;
        }));

        // trigger by itself has no executes, so only its four named children can run.
        bedwars.then(Commands.literal("trigger")
                .then(Commands.literal("diamond2").executes(context -> {
                    HypixelMod.triggerDiamondTier2();
                    return 1;
                }))
                .then(Commands.literal("diamond3").executes(context -> {
                    HypixelMod.triggerDiamondTier3();
                    return 1;
                }))
                .then(Commands.literal("emerald2").executes(context -> {
                    HypixelMod.triggerEmeraldTier2();
                    return 1;
                }))
                .then(Commands.literal("beds").executes(context -> {
                    HypixelMod.triggerBedDestruction();
                    return 1;
                }))
        );

        bedwars.then(Commands.literal("clear").executes(context -> {
            HypixelMod.clearGame();
            return 1;
        }));

        // The builders above only attach children; nothing is usable until the tree is registered
        // here.
        dispatcher.register(bedwars);
    }
}
