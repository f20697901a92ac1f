// Stand-in for Fabric Loader: the Fabric server launcher (loads the mod, runs the server, prints what each player is shown)
package net.minecraft.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonElement;
import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;

public class Main {
    private static volatile boolean running = true;
    // how many chat lines (key: player) and packets (key: connection) were already printed
    private static final Map<Object, Integer> printed = new IdentityHashMap<>();
    private static List<ServerPlayer> lastPlayers = List.of();

    public static void main(String[] args) throws Exception {
        if (!(Main.class.getClassLoader() instanceof Knot)) { // relaunch inside Knot, so that the mods' mixins are woven
            new Knot(Main.class.getClassLoader()).loadClass(Main.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
            return;
        }
        loadMods();
        MinecraftServer server = startServer();
        for (String name : args) join(server, name);

        Thread console = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
            try {
                for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
                    String command = line.trim();
                    if (!command.isEmpty()) server.execute(() -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command));
                }
            } catch (IOException ignored) {
            }
            server.execute(() -> running = false); // after the commands queued before it
        }, "Server console handler");
        console.setDaemon(true);
        console.start();

        long nextTick = System.nanoTime();
        while (running) {
            server.tickServer(() -> true);
            printShown(server);
            nextTick += 50_000_000L;
            long wait = nextTick - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        System.exit(0);
    }

    /** Calls onInitialize() on each main entrypoint that fabric.mod.json names, as Fabric does. */
    public static void loadMods() throws Exception {
        for (JsonElement entry : Knot.modJson().getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
            if (Class.forName(name).getDeclaredConstructor().newInstance() instanceof ModInitializer mod) mod.onInitialize();
        }
    }

    /** A new server whose commands the mods have registered. */
    public static MinecraftServer startServer() {
        MinecraftServer server = new MinecraftServer();
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(), null, Commands.CommandSelection.DEDICATED);
        return server;
    }

    /** Joins a player by name: the player list, the overworld and ServerPlayConnectionEvents.JOIN. */
    public static ServerPlayer join(MinecraftServer server, String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8)), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player, CommonListenerCookie.createInitial(profile, false));
        return player;
    }

    private static void printShown(MinecraftServer server) {
        List<ServerPlayer> players = List.copyOf(server.getPlayerList().getPlayers());
        for (ServerPlayer player : lastPlayers) {
            if (!players.contains(player)) { // e.g. replaced by its respawned self this tick
                printShown(player);
                printed.remove(player);
            }
        }
        for (ServerPlayer player : players) printShown(player);
        lastPlayers = players;
    }

    private static void printShown(ServerPlayer player) {
        if (player.connection == null) return;
        String tag = "[" + player.getName().getString() + "] ";
        int chatDone = printed.getOrDefault(player, 0);
        List<Component> chat = player.getChatLines();
        for (int i = chatDone; i < chat.size(); i++) System.out.println(tag + plain(chat.get(i)));
        printed.put(player, chat.size());

        List<Packet<?>> packets = player.connection.getSentPackets();
        int packetsDone = printed.getOrDefault(player.connection, 0);
        for (int i = packetsDone; i < packets.size(); i++) {
            if (packets.get(i) instanceof ClientboundSetTitleTextPacket p) System.out.println(tag + "title: " + plain(p.text()));
            if (packets.get(i) instanceof ClientboundSetSubtitleTextPacket p) System.out.println(tag + "subtitle: " + plain(p.text()));
        }
        printed.put(player.connection, packets.size());
    }

    // the text without its § colour codes, as a console shows it
    private static String plain(Component text) {
        return text.getString().replaceAll("§.", "");
    }
}
