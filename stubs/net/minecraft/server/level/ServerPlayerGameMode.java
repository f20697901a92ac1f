// Stand-in for Minecraft 1.21.11 (Mojang names): a player's game mode and what the player does to blocks and items
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == gameModeForPlayer) return false;
        gameModeForPlayer = gameType;
        return true;
    }

    private boolean blockActionRestricted() {
        return gameModeForPlayer == GameType.ADVENTURE || gameModeForPlayer == GameType.SPECTATOR;
    }

    /**
     * The player breaks the block: PlayerBlockBreakEvents.BEFORE may refuse, else the block turns to air (true even if it
     * already was) and a tool in hand takes a point of damage.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, level.getBlockState(pos), null)) return false;
        if (blockActionRestricted()) return false;
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        ItemStack tool = player.getMainHandItem();
        if (tool.getItem().getDescriptionId().matches(".*(axe|sword|shears)")) tool.hurtAndBreak(1, level, player, broken -> { });
        return true;
    }

    /**
     * The player uses the held item in the air: UseItemCallback decides (asked before any game mode check, as on the host);
     * if it passes, a milk bucket starts to be drunk.
     */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        InteractionResult result = UseItemCallback.EVENT.invoker().interact(player, level, hand);
        if (result != InteractionResult.PASS || !stack.is(Items.MILK_BUCKET)) return result;
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    /** The player right-clicks a block face: UseBlockCallback first, then a held block item is placed against the face. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
        if (result != InteractionResult.PASS) return result;
        if (blockActionRestricted() || !(stack.getItem() instanceof BlockItem blockItem)) return InteractionResult.PASS;
        BlockPos pos = hit.getBlockPos().relative(hit.getDirection());
        if (!level.getBlockState(pos).isAir()) return InteractionResult.FAIL;
        level.setBlock(pos, blockItem.getBlock().defaultBlockState(), 3);
        if (!player.isCreative()) stack.shrink(1);
        return InteractionResult.SUCCESS;
    }
}
