package com.me.hypixelmod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;

/** Starts as the host does: the mod loaded once per JVM from fabric.mod.json, a new server for each test. */
abstract class BedwarsTestBase {
    /**
     * Static, so mods load once per JVM while each test still gets a fresh server. The lock keeps
     * parallel tests from loading twice.
     */
    private static boolean modLoaded;
    MinecraftServer server;

    @BeforeEach
    void startServer() throws Exception {
        synchronized (BedwarsTestBase.class) {
            if (!modLoaded) {
                Main.loadMods();
                modLoaded = true;
            }
        }
        // currentGame is static and would carry a game from the last test into the new server.
        HypixelMod.currentGame = null;
        server = Main.startServer();
    }

    ServerPlayer join(String name) {
        return Main.join(server, name);
    }

    void command(String line) {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
    }

    void tick(int ticks) {
        // The callback always answers true, so each call runs one full tick.
        for (int i = 0; i < ticks; i++) server.tickServer(() -> true);
    }

    /** Joins the players, types /bedwars start and ticks through the countdown. */
    BedwarsGame startGame(String... names) {
        for (String name : names) join(name);
        command("bedwars start");
        // 205 ticks is 10.25 s at 20 per second. The countdown must end within it, or currentGame
        // is still unset when returned.
        tick(205);
        return HypixelMod.currentGame;
    }

    /** The live entity of a player (a respawn by the host makes a new one). */
    ServerPlayer player(String name) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Found by name each time, because a held reference points to the dead entity after a
            // respawn. Returns null if nobody has that name.
            if (p.getName().getString().equals(name)) return p;
        }
        return null;
    }

    static List<String> chat(ServerPlayer player) {
        List<String> lines = new ArrayList<>();
        player.getChatLines().forEach(c -> lines.add(c.getString()));
        return lines;
    }

    static List<String> titles(ServerPlayer player) {
        List<String> lines = new ArrayList<>();
        // Titles and subtitles are collected together in send order.
        for (Packet<?> packet : player.connection.getSentPackets()) {
            if (packet instanceof ClientboundSetTitleTextPacket t) lines.add(t.text().getString());
            if (packet instanceof ClientboundSetSubtitleTextPacket t) lines.add(t.text().getString());
        }
        return lines;
    }
}
