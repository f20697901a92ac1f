/*
 * Wires a team bed-defence minigame into the server through Fabric callbacks that all read the
 * single static currentGame and do nothing game-related while it is null. Two end-of-tick handlers
 * drive the game: the first counts players at low Y as dead and hides the armor of invisible
 * players from others, and the second runs bedrock regeneration. Use-item and use-block listeners
 * turn fire charges, eggs, snowballs, golem spawn eggs and TNT clicks into game actions and report
 * block placements. Death, damage and break listeners send kills, ally protection and bed breaks
 * to the game, and static helpers start, pause and clear games.
 */
package com.me.hypixelmod;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEgg;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypixelMod implements ModInitializer {

    public static final String MOD_ID = "hypixelmod";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Null means no game; every listener checks this before calling into the game.
     */
    public static BedwarsGame currentGame = null;
    /**
     * While true, the first tick handler skips both the game tick and the invisibility sync.
     */
    private static boolean gamePaused = false;
    /**
     * Holds only true values; an absent UUID means that player's armor is currently shown.
     */
    private static final Map<UUID, Boolean> invisibleArmorPlayers = new HashMap<>();

    @Override
    public void onInitialize() {
        LOGGER.info("Hypixel Bedwars Mod loaded!");

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            BedwarsCommands.register(dispatcher);
        });

        BedWarsPermanentItemHandler.register();
        BedwarsGame.BedWarsShopMenu.registerDeathHandler();
        BedWarsServerTickHandler.register();

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Because Fabric stops a callback chain at the first listener returning anything but
            // PASS, the registration order below decides which listener wins for a given click.
            if (currentGame != null && !gamePaused) {
                currentGame.onServerTick();

                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    // A player at Y=10.0 or lower counts as dead each tick while not a spectator,
                    // with a null killer.
                    if (currentGame.isStarted() && player.getY() <= 10 && !player.isSpectator()) {
                        Component voidMessage = player.getCombatTracker().getDeathMessage();
                        currentGame.onPlayerDeadlyDamage(player, null, voidMessage);
                    }
                }

                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    boolean hasInvis = player.hasEffect(MobEffects.INVISIBILITY) && !player.isSpectator();
                    boolean wasHidden = invisibleArmorPlayers.getOrDefault(player.getUUID(), false);

                    // Three cases: becoming invisible hides the armor and records it, staying
                    // invisible re-sends the empty armor every tick so the hidden view comes back
                    // after any other equipment update, and losing the effect (or becoming a
                    // spectator) restores the real armor and drops the entry.
                    if (hasInvis && !wasHidden) {
                        hideArmorFromOthers(player);
                        invisibleArmorPlayers.put(player.getUUID(), true);
                    } else if (hasInvis) {
                        hideArmorFromOthers(player);
                    } else if (wasHidden) {
                        showArmorToEveryone(player);
                        invisibleArmorPlayers.remove(player.getUUID());
                    }
                }
            }
        });

        // Registered for both item use and block use, so a fire charge launches whether the player
        // aims at air or at a block.
        UseItemCallback.EVENT.register(HypixelMod::tryLaunchFireball);
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) ->
                tryLaunchFireball(player, world, hand)
        );

        UseItemCallback.EVENT.register((player, world, hand) -> {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.is(Items.EGG) && !world.isClientSide() && currentGame != null) {
                // The height rule is strict: Y=19.9 is refused, Y=20.0 is allowed.
                if (player.getY() < 20) {
                    player.sendSystemMessage(Component.literal("§cYou cannot use items below Y=20!"));
                    return InteractionResult.FAIL;
                }

                TeamColor team = currentGame.getPlayerTeam((ServerPlayer) player);
                // With no team the listener returns PASS, so the egg falls through to normal
                // handling.
                if (team != null) {
                    ThrownEgg egg = new ThrownEgg(EntityType.EGG, world);
                    egg.setOwner(player);
                    egg.setPos(player.getEyePosition());
                    // The look vector is a unit vector, so the egg starts at 1.5 blocks per tick.
                    egg.setDeltaMovement(player.getLookAngle().scale(1.5));
                    world.addFreshEntity(egg);

                    currentGame.startBridgeEgg(egg, team);

                    if (!player.isCreative()) stack.shrink(1);

                    return InteractionResult.SUCCESS;
                }
            }
            return InteractionResult.PASS;
        });

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (!world.isClientSide() && currentGame != null) {
                BlockPos pos = hitResult.getBlockPos();
                BlockState state = world.getBlockState(pos);
                // Any right-click on a TNT block while a game exists goes to the game; returning
                // SUCCESS also stops the placement-tracking listeners below for that click.
                if (state.is(Blocks.TNT)) {
                    currentGame.startTNTExplosion(pos, 50);
                    return InteractionResult.SUCCESS;
                }
            }
            return InteractionResult.PASS;
        });

        // snowball BedBug handler
        UseItemCallback.EVENT.register((player, world, hand) -> {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.is(Items.SNOWBALL) && !world.isClientSide() && currentGame != null) {
                if (player.getY() < 20) {
                    player.sendSystemMessage(Component.literal("§cYou cannot use items below Y=20!"));
                    return InteractionResult.FAIL;
                }

                TeamColor team = currentGame.getPlayerTeam((ServerPlayer) player);
                if (team != null) {
                    Snowball snowball = new Snowball(EntityType.SNOWBALL, world);
                    snowball.setOwner(player);
                    snowball.setPos(player.getEyePosition());
                    snowball.setDeltaMovement(player.getLookAngle().scale(1.5));
                    world.addFreshEntity(snowball);

                    currentGame.startBedbug((ServerPlayer) player);

                    if (!player.isCreative()) stack.shrink(1);
                    return InteractionResult.SUCCESS;
                }
            }
            return InteractionResult.PASS;
        });

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.is(Items.IRON_GOLEM_SPAWN_EGG) && !world.isClientSide() && currentGame != null) {
                if (player.getY() < 20) {
                    player.sendSystemMessage(Component.literal("§cYou cannot use items below Y=20!"));
                    return InteractionResult.FAIL;
                }

                TeamColor team = currentGame.getPlayerTeam((ServerPlayer) player);
                if (team != null) {
                    // Spawns in the block next to the clicked face, centred by the 0.5 offsets:
                    // clicking the top of (10,64,5) puts the golem at (10.5, 65, 5.5).
                    BlockPos spawnPos = hitResult.getBlockPos().relative(hitResult.getDirection());
                    IronGolem golem = new IronGolem(EntityType.IRON_GOLEM, world);
                    golem.setPos(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
                    world.addFreshEntity(golem);

                    currentGame.addTeamProtector(golem, team, (ServerPlayer) player);

                    if (!player.isCreative()) stack.shrink(1);

                    return InteractionResult.SUCCESS;
                }
            }
            return InteractionResult.PASS;
        });

        // No placing against diamond/emerald generator blocks
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // Refuses every right-click on diamond or emerald blocks, whatever is held and whether
            // or not a game exists; listeners registered earlier that already returned SUCCESS are
            // not affected.
            if (world.isClientSide()) return InteractionResult.PASS;

            BlockPos clickedPos = hitResult.getBlockPos();
            BlockState clickedState = world.getBlockState(clickedPos);

            if (clickedState.is(Blocks.DIAMOND_BLOCK) || clickedState.is(Blocks.EMERALD_BLOCK)) {
                player.sendSystemMessage(Component.literal("§cYou cannot place blocks here!"));
                return InteractionResult.FAIL;
            }

            return InteractionResult.PASS;
        });

        // Track blocks placed from a held block item
        UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
            // Runs even with no game, for any held block item, and reports the block's default
            // state at the neighbour of the clicked face before the block is actually placed.
            if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ServerLevel serverLevel = (ServerLevel) level;
                BlockPos placePos = hitResult.getBlockPos().relative(hitResult.getDirection());
                ItemStack stack = player.getItemInHand(hand);
                Item item = stack.getItem();

                if (item instanceof BlockItem blockItem) {
                    BlockState placedState = blockItem.getBlock().defaultBlockState();

                    BedwarsGame.onBlockPlaced(serverLevel, serverPlayer, placePos, placedState);
                }
            }
            return InteractionResult.PASS;
        });

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            return InteractionResult.PASS;
        });

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (!world.isClientSide() &&
                    currentGame != null &&
                    currentGame.isStarted()) {

                BlockPos placedAgainst = hitResult.getBlockPos();
                BlockState clickedState = world.getBlockState(placedAgainst);

                // Only while a game is started and not against air; here the reported state is
                // whatever is at the target position at click time.
                if (!clickedState.isAir() && player.getItemInHand(hand).getItem() instanceof BlockItem) {
                    BlockPos targetPos = placedAgainst.relative(
                            hitResult.getDirection()
                    );
                    BedwarsGame.onBlockPlaced(
                            (ServerLevel) world,
                            (ServerPlayer) player,
                            targetPos,
                            world.getBlockState(targetPos)
                    );
                }
            }
            return InteractionResult.PASS;
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            if (currentGame != null) currentGame.updatePlayerName(handler.player);
        });

        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, damageSource, damageAmount) -> {
            // Returning false cancels the death, so the player stays alive and the game handles
            // the outcome; the killer comes from the damage source and may be null.
            if (entity instanceof ServerPlayer player && currentGame != null && currentGame.isStarted()) {
                currentGame.onPlayerDeadlyDamage(player, damageSource.getEntity(), player.getCombatTracker().getDeathMessage());
                return false;
            }
            return true;
        });

        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // Cancels damage to golems and silverfish only when the source entity is a player the
            // game counts as an ally.
            if (currentGame != null && (entity instanceof IronGolem || entity instanceof Silverfish)) {
                Entity sourceEntity = source.getEntity();
                if (sourceEntity instanceof ServerPlayer attacker) {
                    if (currentGame.isAllyEntity(entity, attacker)) return false;
                }
            }
            return true;
        });

        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            if (currentGame == null || !currentGame.isStarted()) return true;

            if (state.is(BlockTags.BEDS)) {
                TeamColor bedOwnerTeam = currentGame.getTeamFromBedPos(pos);
                TeamColor playerTeam = currentGame.getPlayerTeam((ServerPlayer) player);
                // A bed whose position maps to no team can be broken freely with no game
                // notification; breaking your own team's bed is refused.
                if (bedOwnerTeam != null) {
                    if (bedOwnerTeam == playerTeam) {
                        player.sendSystemMessage(Component.literal("§cYou cannot break your own bed!"));
                        return false;
                    }
                    currentGame.onBedBroken(bedOwnerTeam, (ServerPlayer) player);
                }
                return true;
            }

            // Outside beds, only tracked player-placed blocks, wool, ladders and fire may be
            // broken; everything else is refused with a message.
            if (currentGame.isPlayerPlacedBlock(pos)) return true;
            if (state.is(BlockTags.WOOL)) return true;
            if (state.is(Blocks.LADDER)) return true;
            if (state.is(Blocks.FIRE)) return true;

            player.sendSystemMessage(Component.literal("§cYou cannot break this block!"));
            return false;
        });

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            return InteractionResult.PASS;
        });

        // Regenerate bedrock
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (currentGame == null || !currentGame.isStarted()) continue;
                currentGame.handleBedrockRegen(player);
            }
        });

        // Drop invisibility on damage and sync bot motion
        ServerLivingEntityEvents.AFTER_DAMAGE.register(
                (entity, source, baseDamageTaken, damageTaken, blocked) -> {

                    if (entity instanceof ServerPlayer player) {
                        // Remove invisibility if player takes damage from another entity
                        if (player.hasEffect(MobEffects.INVISIBILITY) && source.getEntity() instanceof LivingEntity && source.getEntity() != player) {
                            player.removeEffect(MobEffects.INVISIBILITY);
                            showArmorToEveryone(player);
                            invisibleArmorPlayers.remove(player.getUUID());

                            player.sendSystemMessage(Component.literal(
                                    "§cYour invisibility wore off from taking damage!"
                            ));
                        }

                        // Sync bot motion packets
                        if (entity instanceof BedwarsBot bot) {
                            Vec3 motion = bot.getDeltaMovement();
                            ClientboundSetEntityMotionPacket motionPacket = new ClientboundSetEntityMotionPacket(bot.getId(), motion);
                            for (ServerPlayer viewer : bot.level().getServer().getPlayerList().getPlayers()) {
                                if (viewer != bot) viewer.connection.send(motionPacket);
                            }
                        }
                    }
                });

        BedwarsGame.checkWinCondition();
    }


    /**
     * Works with or without a game, server side only; the fireball moves at 0.8 times the look
     * vector with explosion power 1, starting 0.1 below eye height.
     */
    private static InteractionResult tryLaunchFireball(
            Player player,
            Level world,
            InteractionHand hand
    ) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.is(Items.FIRE_CHARGE) && !world.isClientSide()) {

            if (player.getY() < 20) {
                player.sendSystemMessage(Component.literal("§cYou cannot use items below Y=20!"));
                return InteractionResult.FAIL;
            }

            Vec3 dir = player.getLookAngle().scale(0.8);
            LargeFireball fireball = new LargeFireball(world, player, dir, 1);
            fireball.setPos(player.getEyePosition().add(0, -0.1, 0));
            world.addFreshEntity(fireball);

            if (!player.isCreative()) stack.shrink(1);
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

    public static void startNewGame(MinecraftServer server, List<ServerPlayer> players) {
        // Any previous game is ended first, and the pause flag is cleared so the new game ticks.
        if (currentGame != null) currentGame.endGame();

        currentGame = new BedwarsGame(server, players);
        currentGame.startCountdown();
        gamePaused = false;
    }

    public static void pauseGame(MinecraftServer server) {
        gamePaused = true;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Non-spectators go to creative while paused; unpausing puts every non-spectator into
            // survival regardless of the mode they had before.
            if (!p.isSpectator()) p.setGameMode(GameType.CREATIVE);
            p.sendSystemMessage(Component.literal("§e§lGame Paused"));
        }
    }

    public static void unpauseGame(MinecraftServer server) {
        gamePaused = false;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (!p.isSpectator()) p.setGameMode(GameType.SURVIVAL);
            p.sendSystemMessage(Component.literal("§a§lGame Unpaused"));
        }
    }

    public static void hideArmorFromOthers(ServerPlayer invisiblePlayer) {
        // One empty stack per armor slot, sent to every player except the invisible one.
        List<Pair<EquipmentSlot, ItemStack>> emptyArmor = List.of(
                Pair.of(EquipmentSlot.HEAD, ItemStack.EMPTY),
                Pair.of(EquipmentSlot.CHEST, ItemStack.EMPTY),
                Pair.of(EquipmentSlot.LEGS, ItemStack.EMPTY),
                Pair.of(EquipmentSlot.FEET, ItemStack.EMPTY)
        );

        ClientboundSetEquipmentPacket packet =
                new ClientboundSetEquipmentPacket(invisiblePlayer.getId(), emptyArmor);

        MinecraftServer server = invisiblePlayer.level().getServer();

        if (server == null) {
            return;
        }

        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            if (viewer.getUUID().equals(invisiblePlayer.getUUID())) continue;
            viewer.connection.send(packet);
        }
    }

    public static void showArmorToEveryone(ServerPlayer player) {
        // Copies of the current armor are sent to every player, the player included.
        List<Pair<EquipmentSlot, ItemStack>> realArmor = List.of(
                Pair.of(EquipmentSlot.HEAD, player.getItemBySlot(EquipmentSlot.HEAD).copy()),
                Pair.of(EquipmentSlot.CHEST, player.getItemBySlot(EquipmentSlot.CHEST).copy()),
                Pair.of(EquipmentSlot.LEGS, player.getItemBySlot(EquipmentSlot.LEGS).copy()),
                Pair.of(EquipmentSlot.FEET, player.getItemBySlot(EquipmentSlot.FEET).copy())
        );

        ClientboundSetEquipmentPacket packet =
                new ClientboundSetEquipmentPacket(player.getId(), realArmor);

        MinecraftServer server = player.level().getServer();

        if (server == null) {
            return;
        }

        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            viewer.connection.send(packet);
        }
    }

    public static void triggerDiamondTier2() {
        // Each trigger does nothing when no game exists.
        if (currentGame != null) currentGame.forceDiamondTier2();
    }

    public static void triggerDiamondTier3() {
        if (currentGame != null) currentGame.forceDiamondTier3();
    }

    public static void triggerEmeraldTier2() {
        if (currentGame != null) currentGame.forceEmeraldTier2();
    }

    public static void triggerBedDestruction() {
        if (currentGame != null) currentGame.forceBedDestruction();
    }

    public static void clearGame() {
        // Each pass iterates over a copy, so the loops are unaffected if discarding changes
        // BedwarsGame.bots; the second pass ignores any throwable, and currentGame itself is left
        // as it is.
        for (BedwarsBot bot : new ArrayList<>(BedwarsGame.bots)) {
            bot.discard();
        }
        BedwarsGame.botOccupiedTeams.clear();

        for (BedwarsBot bot : new ArrayList<>(BedwarsGame.bots)) {
            try {
                bot.discard();
            } catch (Throwable ignored) {}
        }
        BedwarsGame.bots.clear();
        BedwarsGame.emptyBedTimers.clear();
    }
}
