/*
 * Builds a pop-up tower beside a block position from NBT structure templates bundled in the mod's
 * resources. runTowerAnimation clears the start block, then a background thread hands each stage
 * to the server thread, 75 ms apart. Each stage loads its template, offsets an anchor relative to
 * the facing direction, rotates the template to match, and places it. While placing, a processor
 * swaps diamond-block placeholders for the team's wool and reports each non-air block to
 * BedwarsGame.onBlockPlaced with no player. getTeamWoolColor supplies that wool from the team map
 * held in BedwarsGame.
 */
package com.me.hypixelmod;

import java.io.InputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class PopUpTowerManager {

    /**
     * Falls back to white wool when the player has no entry in BedwarsGame.playerTeams, so callers
     * get a usable state to pass as teamWool.
     */
    public static BlockState getTeamWoolColor(ServerPlayer player) {
        TeamColor team = BedwarsGame.playerTeams.get(player);
        if (team == null) {
            return Blocks.WHITE_WOOL.defaultBlockState();
        }
        return team.getWoolBlockState();
    }

    /**
     * NORTH, and also UP and DOWN, hit the default and leave the template unrotated; only the
     * three other horizontal directions turn it.
     */
    private static Rotation getRotationFromDirection(Direction facing) {
        return switch (facing) {
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.COUNTERCLOCKWISE_90;
            case EAST -> Rotation.CLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    public static void runTowerAnimation(ServerLevel level, BlockPos startPos, Direction facing, BlockState teamWool) {
        // Stage n loads tower-n.nbt, so raising this count needs those files to exist; a missing
        // one only logs an error and skips that stage.
        int totalStages = 1;

        StructureTemplateManager templateManager = level.getServer().getStructureManager();
        // Runs on the calling thread before anything is scheduled, so the start block is cleared
        // even if no stage later gets placed.
        level.setBlockAndUpdate(startPos, Blocks.AIR.defaultBlockState());

        new Thread(() -> {
            try {
                for (int currentStage = 1; currentStage <= totalStages; currentStage++) {
                    // Copied into an effectively final local so the server-thread lambda captures
                    // this stage's number rather than the changing loop counter.
                    int stage = currentStage;

                    // Placement must happen on the server thread
                    level.getServer().execute(() -> {
                        // Checked when the task runs, not when it is queued; if the chunk has
                        // unloaded in between, the stage is skipped without any message.
                        if (level.isLoaded(startPos)) {
                            executeTowerStage(level, templateManager, startPos, facing, teamWool, stage);
                        }
                    });

                    // Also runs after the last stage, so the thread outlives its final scheduling
                    // by about 75 ms.
                    Thread.sleep(75);
                }
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag; stages not yet scheduled are dropped.
                Thread.currentThread().interrupt();
            }
        }).start();
    }

    private static void executeTowerStage(ServerLevel level, StructureTemplateManager templateManager, BlockPos chestPos, Direction facing, BlockState teamWool, int stage) {
        // The template is read from resources on every call; null means the file was missing or
        // unreadable, and nothing is placed.
        StructureTemplate template = loadTowerSchematic(level, stage);
        if (template == null) return;

        int frontOffset = -2;
        int leftOffset = 3;
        // frontOffset goes in as the back argument, so -2 moves two blocks toward facing. Example:
        // facing NORTH from (0,64,0) gives (0,64,-2), then three blocks west gives anchor
        // (-3,64,-2).
        BlockPos stageAnchor = calculateRotatedAnchor(chestPos, facing, frontOffset, leftOffset);

        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setRotation(getRotationFromDirection(facing))
                .addProcessor(new StructureProcessor() {
                    @Override
                    public StructureTemplate.StructureBlockInfo processBlock(LevelReader levelReader, BlockPos offset, BlockPos pos,
                                                                             StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo current,
                                                                             StructurePlaceSettings placeSettings) {

                        // Diamond blocks in the schematic are placeholders for the team's wool
                        if (current.state().is(Blocks.DIAMOND_BLOCK)) {
                            // An air teamWool still replaces the placeholder, but nothing is
                            // registered for it.
                            if (!teamWool.isAir()) {
                                BedwarsGame.onBlockPlaced(level, null, current.pos(), teamWool);
                            }
                            // Keeps the placeholder's position and block-entity data, changing
                            // only the state.
                            return new StructureTemplate.StructureBlockInfo(current.pos(), teamWool, current.nbt());
                        }

                        BlockState stateToRegister = current.state();
                        if (!stateToRegister.isAir()) {
                            // Every other non-air block is registered as well, at the position
                            // carried by current and with a null player.
                            BedwarsGame.onBlockPlaced(level, null, current.pos(), stateToRegister);
                        }
                        return current;
                    }

                    @Override
                    protected StructureProcessorType<?> getType() {
                        return StructureProcessorType.RULE;
                    }
                });

        // stageAnchor is passed for both position arguments; flag 3 makes each set block update
        // neighbours and notify clients.
        template.placeInWorld(level, stageAnchor, stageAnchor, settings, level.getRandom(), 3);
    }

    private static StructureTemplate loadTowerSchematic(ServerLevel level, int stage) {
        // Stage 1 gives data/hypixelmod/structures/tower-1.nbt, looked up on the mod's classpath.
        String resourcePath = "data/hypixelmod/structures/tower-" + stage + ".nbt";

        try (InputStream is = PopUpTowerManager.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (is == null) {
                HypixelMod.LOGGER.error("Tower structure not found in mod resources: {}", resourcePath);
                return null;
            }

            // Expects gzip-compressed NBT, the format structure files are saved in; the unlimited
            // accounter puts no size cap on the read.
            CompoundTag nbtData = NbtIo.readCompressed(is, NbtAccounter.unlimitedHeap());
            StructureTemplate template = new StructureTemplate();
            // Block names in the file are resolved against the running server's block registry.
            HolderGetter<Block> blockGetter = level.getServer().registryAccess().lookupOrThrow(Registries.BLOCK);
            template.load(blockGetter, nbtData);
            HypixelMod.LOGGER.info("Loaded tower stage {} from {}", stage, resourcePath);
            return template;
        } catch (Exception e) {
            // Any read or parse failure is logged with its stack trace and becomes null, which the
            // caller treats as skip.
            HypixelMod.LOGGER.error("Failed to load tower schematic: " + resourcePath, e);
            return null;
        }
    }

    /**
     * Moves back blocks opposite to facing, then left blocks toward facing's counter-clockwise
     * side; negative counts move the other way.
     */
    private static BlockPos calculateRotatedAnchor(BlockPos base, Direction facing, int back, int left) {
        BlockPos pos = base;
        Direction backDir = facing.getOpposite();
        pos = pos.relative(backDir, back);
        Direction leftDir = facing.getCounterClockWise();
        pos = pos.relative(leftDir, left);
        return pos;
    }
}
