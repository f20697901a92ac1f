/*
 * Defines a server-side fake player used as a Bedwars bot, tagged with a team colour and number,
 * that replaces vanilla movement with a small gravity, friction and ground-snap model in tick.
 * spawn builds the bot, places it by a bed, adds it to the level and sends player-info, add-entity
 * and equipment packets to every other player. The bot's own connection and listener discard every
 * packet, so real players only see it through these explicit broadcasts: syncPositionToViewers
 * after each tick in which it moves, and motion syncs after knockback and pushes.
 */
package com.me.hypixelmod;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Bedwars bot - server-side fake player with simple custom physics.
 * - Uses on-ground detection and gravity so bots don't hover.
 * - Exposes a public helper to sync position & motion to viewers.
 */
public class BedwarsBot extends ServerPlayer {

    /**
     * Team passed in by spawn, which also uses the same value to dye the starter armour.
     */
    public final TeamColor team;
    /**
     * spawn also uses this number, in decimal, as the profile name.
     */
    public final int botNumber;

    public BedwarsBot(MinecraftServer server,
                      ServerLevel level,
                      GameProfile profile,
                      ClientInformation clientInfo,
                      TeamColor team,
                      int botNumber) {
        super(server, level, profile, clientInfo);
        this.team = team;
        this.botNumber = botNumber;
    }

    // -------------------------------------------------
    // Profile helpers
    // -------------------------------------------------
    public static GameProfile botProfile(String name) {
        // A fresh random UUID on every call, so two bots with the same name still get distinct
        // identities.
        return new GameProfile(UUID.randomUUID(), name);
    }

    // -------------------------------------------------
    // Static spawn helper
    // -------------------------------------------------
    public static BedwarsBot spawn(MinecraftServer server,
                                   ServerLevel level,
                                   TeamColor team,
                                   int number,
                                   BlockPos bedPos,
                                   BlockPos spawnOffset) {
        // Bot number 3, for example, gets the profile name "3".
        GameProfile profile = botProfile(String.valueOf(number));
        ClientInformation info = ClientInformation.createDefault();
        BedwarsBot bot = new BedwarsBot(server, level, profile, info, team, number);

        // Fake connection so the bot can exist without a real client
        Connection connection = new FakeConnection();
        // The fake listener is put in place before any game-mode or inventory change, so code that
        // messages this player finds a listener that drops the packet.
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        bot.connection = new FakeListener(server, connection, bot, cookie);
        bot.setGameMode(GameType.SURVIVAL);

        // give default kit
        bot.getInventory().clearContent();
        bot.getInventory().add(new ItemStack(Items.WOODEN_SWORD));


        // A null offset means directly above the bed block, at (0, 1, 0).
        int ox = spawnOffset != null ? spawnOffset.getX() : 0;
        int oy = spawnOffset != null ? spawnOffset.getY() : 1;
        int oz = spawnOffset != null ? spawnOffset.getZ() : 0;

        // initial spawn position guess
        double spawnX = bedPos.getX() + ox + 0.5;
        double spawnY = bedPos.getY() + oy;
        double spawnZ = bedPos.getZ() + oz + 0.5;

        bot.setGameMode(GameType.SURVIVAL);
        bot.setInvulnerable(false);
        bot.setNoGravity(false);
        bot.setShiftKeyDown(false);

        // Give proper team armor/kit
        giveStarterKit(bot, team);
        bot.setHealth(20f);
        bot.getFoodData().setFoodLevel(20);
        bot.getFoodData().setSaturation(20f);

        // face bed
        double dx = bedPos.getX() + 0.5 - spawnX;
        double dz = bedPos.getZ() + 0.5 - spawnZ;
        // With an offset of (3, 1, 0), dx is -3 and dz is 0, so atan2(3, 0) gives a yaw of 90,
        // which faces negative X toward the bed; with a null offset both are 0 and the yaw is 0.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        bot.snapTo(spawnX, spawnY, spawnZ, yaw, 0);
        bot.setYHeadRot(yaw);
        bot.setYBodyRot(yaw);

        // Probe for ground under the spawn point
        BlockPos probe = BlockPos.containing(spawnX, spawnY, spawnZ);
        // Walks down at most 8 blocks; the first block with a collision shape under the probe sets
        // spawnY to the probe's Y, so the bot stands on top of it. Example: start at 65 with air
        // at 64 and 63 and stone at 62, and spawnY ends at 63.
        for (int i = 0; i < 8; i++) {
            BlockState st = level.getBlockState(probe.below());
            if (!st.isAir() && !st.getCollisionShape(level, probe.below()).isEmpty()) {
                spawnY = probe.getY();
                break;
            }
            probe = probe.below();
            spawnY -= 1.0;
        }
        // If still in the air, fall back to just above the bed block
        BlockState below = level.getBlockState(BlockPos.containing(spawnX, spawnY - 0.1, spawnZ));
        // Runs when the feet still sit over air, for instance when no ground was found in 8
        // blocks; the offset's Y is then ignored and the bot goes one block above the bed block.
        if (below.isAir()) {
            spawnY = bedPos.getY() + 1.0;
        }
        bot.snapTo(spawnX, spawnY, spawnZ, yaw, 0);

        // The entity is added before the broadcast, and for each viewer the player-info packet
        // goes out before the add-entity packet, since clients need the profile to show a player
        // entity.
        level.addFreshEntity(bot);
        broadcastToViewers(server, bot);

        // Give proper team armor/kit
        giveStarterKit(bot, team);
        // Equipment is sent after the add-entity packet, so viewers already know the entity id it
        // refers to.
        syncEquipment(server, bot);
        return bot;
    }

    // -------------------------------------------------
    // Equipment / Kit
    // -------------------------------------------------
    public static void giveStarterKit(BedwarsBot bot, TeamColor team) {
        // Leaves the bot with four leather armour pieces in the team colour and a wooden sword in
        // hotbar slot 0, which is what syncEquipment reads as the main-hand item while slot 0 is
        // selected.
        bot.getInventory().clearContent();
        bot.setItemSlot(EquipmentSlot.HEAD, dyedLeather(Items.LEATHER_HELMET, team));
        bot.setItemSlot(EquipmentSlot.CHEST, dyedLeather(Items.LEATHER_CHESTPLATE, team));
        bot.setItemSlot(EquipmentSlot.LEGS, dyedLeather(Items.LEATHER_LEGGINGS, team));
        bot.setItemSlot(EquipmentSlot.FEET, dyedLeather(Items.LEATHER_BOOTS, team));

        bot.getInventory().setItem(0, new ItemStack(Items.WOODEN_SWORD));
        bot.getInventory().setChanged();
    }

    public static void syncEquipment(MinecraftServer server, BedwarsBot bot) {
        // Sends copies of the four armour stacks and the main-hand stack in one packet.
        List<Pair<EquipmentSlot, ItemStack>> slots = List.of(
                Pair.of(EquipmentSlot.HEAD,
                        bot.getItemBySlot(EquipmentSlot.HEAD).copy()),
                Pair.of(EquipmentSlot.CHEST,
                        bot.getItemBySlot(EquipmentSlot.CHEST).copy()),
                Pair.of(EquipmentSlot.LEGS,
                        bot.getItemBySlot(EquipmentSlot.LEGS).copy()),
                Pair.of(EquipmentSlot.FEET,
                        bot.getItemBySlot(EquipmentSlot.FEET).copy()),
                Pair.of(EquipmentSlot.MAINHAND,
                        bot.getMainHandItem().copy())
        );

        ClientboundSetEquipmentPacket packet =
                new ClientboundSetEquipmentPacket(bot.getId(), slots);

        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            // Other bots also get the packet, but their fake listeners discard it.
            if (viewer == bot) continue;
            viewer.connection.send(packet);
        }
    }

    /**
     * Builds an item of the given kind tinted with the team's RGB colour through the dyed-colour
     * data component.
     */
    private static ItemStack dyedLeather(Item item, TeamColor team) {
        ItemStack stack = new ItemStack(item);
        int rgb = teamArmorColor(team);
        // Failures to set the dye color are ignored; the item is then left untinted.
        try {
            stack.set(DataComponents.DYED_COLOR, new DyedItemColor(rgb));
        } catch (Throwable t) {
            try {
                stack.set(DataComponents.DYED_COLOR, new DyedItemColor(rgb));
            } catch (Throwable ignored) {}
        }
        return stack;
    }

    /**
     * Colours are 0xRRGGBB: RED, for example, is red 0xFF with green and blue at 0x55.
     */
    private static int teamArmorColor(TeamColor team) {
        return switch (team) {
            case RED -> 0xFF5555;
            case BLUE -> 0x5555FF;
            case YELLOW -> 0xFFFF55;
            case PINK -> 0xFF55FF;
            case AQUA -> 0x55FFFF;
            case WHITE -> 0xFFFFFF;
            case GRAY -> 0x555555;
            case Green -> 0x55FF55;
        };
    }

    private static void broadcastToViewers(MinecraftServer server, BedwarsBot bot) {
        // The add-entity packet uses the bot's current position, rotation, velocity and head yaw,
        // so it must be built after the final snapTo in spawn.
        ClientboundPlayerInfoUpdatePacket info =
                ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(bot));
        ClientboundAddEntityPacket add =
                new ClientboundAddEntityPacket(
                        bot.getId(), bot.getUUID(),
                        bot.getX(), bot.getY(), bot.getZ(),
                        bot.getXRot(), bot.getYRot(),
                        bot.getType(), 0,
                        bot.getDeltaMovement(), bot.getYHeadRot()
                );

        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            if (viewer == bot) continue;
            viewer.connection.send(info);
            viewer.connection.send(add);
        }
    }

    // -------------------------------------------------
    // Fake connection & listener
    // -------------------------------------------------
    public static class FakeConnection extends Connection {
        public FakeConnection() {
            super(PacketFlow.SERVERBOUND);
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void tick() { }

        @Override
        public void send(Packet<?> packet) { }

        @Override
        public void handleDisconnection() { }
    }

    /**
     * Skips the listener's own per-tick work and discards every packet addressed to the bot.
     */
    public static class FakeListener extends ServerGamePacketListenerImpl {
        public FakeListener(MinecraftServer server, Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
            super(server, connection, player, cookie);
        }

        @Override
        public void tick() { }

        @Override
        public void send(Packet<?> packet) { }
    }

    // -------------------------------------------------
    // Entity overrides (movement / physics)
    // -------------------------------------------------
    @Override
    public boolean isInvulnerable() {
        // Ignores the invulnerable flag, and isInvulnerableTo below ignores the damage source, so
        // every hit reaches hurtServer.
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean result;
        try {
            // If the vanilla damage path throws a NullPointerException, health is reduced by hand
            // and clamped at 0: 20 health hit for 6 leaves 14, and any positive amount counts as a
            // hit.
            result = super.hurtServer(level, source, amount);
        } catch (NullPointerException npe) {
            this.setHealth(Math.max(0f, this.getHealth() - amount));
            result = amount > 0f;
        }

        if (result) {
            // simple knockback in horizontal plane
            Entity attacker = source.getEntity();
            // Falls back to the direct entity, such as a projectile, when the source has no owning
            // entity.
            if (attacker == null) attacker = source.getDirectEntity();
            if (attacker != null) {
                double dx = this.getX() - attacker.getX();
                double dz = this.getZ() - attacker.getZ();
                double len = Math.sqrt(dx * dx + dz * dz);
                // When attacker and bot share X and Z, there is no direction to normalise, so the
                // push goes along positive X.
                if (len < 1.0e-4) {
                    dx = 1.0;
                    dz = 0.0;
                    len = 1.0;
                }
                dx /= len;
                dz /= len;

                double kbStrength = 0.6;
                // Worked example: attacker at (0, 0), bot at (3, 4) in X/Z gives length 5 and
                // direction (0.6, 0.8); the bot moves 0.36 and 0.48 sideways, 0.25 up, and gets
                // velocity (0.21, 0.25, 0.28).
                double newX = this.getX() + dx * kbStrength;
                double newY = this.getY() + 0.25;
                double newZ = this.getZ() + dz * kbStrength;

                // apply movement locally and broadcast to viewers
                this.snapTo(newX, newY, newZ, this.getYRot(), this.getXRot());
                this.setDeltaMovement(dx * 0.35, 0.25, dz * 0.35);
                syncMotionToViewers();
                syncPositionToViewers();
            }
        }

        return result;
    }

    /**
     * Broadcast this bot's current position & rotation to players (so client sees it move).
     */
    public void syncPositionToViewers() {
        // A level with no server sends nothing.
        MinecraftServer srv = this.level().getServer();
        if (srv == null) return;
        try {
            // An empty relative set makes the teleport absolute; the on-ground flag goes with it.
            ClientboundTeleportEntityPacket teleport =
                    ClientboundTeleportEntityPacket.teleport(
                            this.getId(), PositionMoveRotation.of(this), Set.of(), this.onGround());
            ClientboundSetEntityMotionPacket motion =
                    new ClientboundSetEntityMotionPacket(this.getId(), this.getDeltaMovement());
            for (ServerPlayer v : srv.getPlayerList().getPlayers()) {
                if (v == this) continue;
                // Other bots are skipped because their listeners drop packets anyway.
                if (v instanceof BedwarsBot) continue;
                v.connection.send(teleport);
                v.connection.send(motion);
            }
            return;
        } catch (Throwable ignored) { }

        // fallback: just re-send add packet (client will spawn/teleport)
        try {
            ClientboundAddEntityPacket add =
                    new ClientboundAddEntityPacket(
                            this.getId(), this.getUUID(),
                            this.getX(), this.getY(), this.getZ(),
                            this.getXRot(), this.getYRot(),
                            this.getType(), 0,
                            this.getDeltaMovement(), this.getYHeadRot());
            for (ServerPlayer v : srv.getPlayerList().getPlayers()) {
                if (v == this) continue;
                if (v instanceof BedwarsBot) continue;
                v.connection.send(add);
            }
        } catch (Throwable ignored) { }
    }

    /** Send current delta motion (used by knockback and pushing). */
    private void syncMotionToViewers() {
        MinecraftServer srv = this.level().getServer();
        if (srv == null) return;
        ClientboundSetEntityMotionPacket pkt =
                new ClientboundSetEntityMotionPacket(this.getId(), this.getDeltaMovement());
        // Unlike syncPositionToViewers this does not skip other bots; a send error for one player
        // does not stop the rest.
        for (ServerPlayer v : srv.getPlayerList().getPlayers()) {
            try {
                if (v == this) continue;
                v.connection.send(pkt);
            } catch (Throwable ignored) { /* ignore per-player send errors */ }
        }
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return false;
    }

    @Override
    public void tick() {
        // A NullPointerException from the vanilla player tick is swallowed so the custom physics
        // below still runs.
        try { super.tick(); } catch (NullPointerException ignored) { }

        ServerLevel level = this.level() instanceof ServerLevel sl ? sl : null;
        Vec3 m = getDeltaMovement();
        boolean onGround = false;
        double groundY = this.getY();

        if (level != null) {
            // Small downward probes, as deep as this tick's fall, to handle fractional step heights / slabs
            for (double dy = 0.02; dy <= 0.55 - Math.min(0, m.y); dy += 0.12) {
                BlockPos probe = BlockPos.containing(this.getX(), this.getY() - dy, this.getZ());
                BlockState st = level.getBlockState(probe);
                if (!st.isAir()) {
                    VoxelShape shape = st.getCollisionShape(level, probe);
                    if (!shape.isEmpty()) {
                        // use the shape's max Y as a plausible walking surface
                        double top = probe.getY() + shape.max(Direction.Axis.Y);
                        // Accepts a surface from 0.08 above the feet to 0.35 below, plus the fall
                        // speed. Standing at Y 64 on a full block, the probe finds block 63 with
                        // top 64; on a bottom slab the top would be 63.5.
                        if (this.getY() >= top - 0.08 && this.getY() <= top + 0.35 - Math.min(0, m.y)) {
                            onGround = true;
                            groundY = top;
                            break;
                        }
                    }
                }
            }
        }

        if (onGround) {
            // Snaps onto the surface only when more than 0.02 off, then drops vertical speed and
            // applies ground friction: 0.82 while sneaking, else 0.91.
            if (Math.abs(this.getY() - groundY) > 0.02) {
                this.snapTo(this.getX(), groundY, this.getZ(), this.getYRot(), this.getXRot());
            }
            double fric = this.isShiftKeyDown() ? 0.82 : 0.91;
            this.setDeltaMovement(m.x * fric, 0, m.z * fric);
            m = this.getDeltaMovement();
        } else {
            // In the air, horizontal speed decays by 0.91 and vertical speed falls by 0.08 each
            // tick, so from rest it goes -0.08, -0.16, -0.24.
            this.setDeltaMovement(m.x * 0.91, m.y - 0.08, m.z * 0.91);
            m = this.getDeltaMovement();
        }

        // When the bot is effectively still, it does not move and no position packet goes out that
        // tick.
        if (m.horizontalDistanceSqr() > 1.0e-6 || Math.abs(m.y) > 1.0e-6) {
            double nx = this.getX() + m.x;
            double ny = this.getY() + m.y;
            double nz = this.getZ() + m.z;

            // Y never drops below 0; landing there also clears vertical speed.
            if (ny < 0) {
                ny = 0;
                this.setDeltaMovement(m.x, 0, m.z);
            }

            this.snapTo(nx, ny, nz, this.getYRot(), this.getXRot());
            syncPositionToViewers();
        }

        // Hunger and saturation are refilled every tick.
        getFoodData().setFoodLevel(20);
        getFoodData().setSaturation(20f);
    }

    @Override
    public void push(Entity entity) {
        if (!isPushable()) return;

        // Only real players push the bot this way. It slides 0.2 blocks directly away and gets
        // 0.15 horizontal speed, with its vertical speed kept. The length is held at least 0.1, so
        // a player 0.05 away on X gives direction 0.5 and a slide of only 0.1.
        if (entity instanceof ServerPlayer && !(entity instanceof BedwarsBot)) {
            double dx = this.getX() - entity.getX();
            double dz = this.getZ() - entity.getZ();
            double len = Math.max(0.1, Math.sqrt(dx * dx + dz * dz));
            double push = 0.2;

            this.snapTo(this.getX() + (dx / len) * push, this.getY(), this.getZ() + (dz / len) * push, this.getYRot(), this.getXRot());
            this.setDeltaMovement((dx / len) * 0.15, this.getDeltaMovement().y, (dz / len) * 0.15);
            // Only motion is sent here; the new position reaches viewers on the next tick, when
            // the non-zero speed makes tick call syncPositionToViewers.
            syncMotionToViewers();
            return;
        }

        try {
            // Any other entity gets the vanilla push, with a NullPointerException ignored.
            super.push(entity);
        } catch (NullPointerException ignored) { }
    }

    @Override
    public boolean isPushable() {
        return true;
    }

    @Override
    public boolean isPushedByFluid() {
        return true;
    }
}
