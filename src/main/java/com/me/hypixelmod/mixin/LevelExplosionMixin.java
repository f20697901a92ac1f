/*
 * Stops explosions from removing blocks the current game has not recorded as player-placed, so map
 * blocks survive while player-placed blocks can still be blown up.
 */
package com.me.hypixelmod.mixin;

import com.me.hypixelmod.HypixelMod;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Level.class)
public class LevelExplosionMixin {

    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z", at = @At("HEAD"), cancellable = true)
    private void preventExplosionDestruction(BlockPos pos, BlockState newState, int flags, int recursionLeft, CallbackInfoReturnable<Boolean> cir) {
        // False when no game is running, which leaves every block protected from explosion
        // removal.
        boolean isPlayerPlaced = HypixelMod.currentGame != null && HypixelMod.currentGame.isPlayerPlacedBlock(pos);

        if (newState.isAir() && !isPlayerPlaced) {
            Level level = (Level)(Object)this;
            // Only the server level is guarded; client-side removals pass through unchanged.
            if (level.isClientSide()) return;

            // Only block removals that were triggered from explosion code
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            boolean isExplosion = false;

            for (StackTraceElement element : stackTrace) {
                if (element.getClassName().contains("Explosion")) {
                    isExplosion = true;
                    break;
                }
            }

            if (isExplosion) {
                // Returning false cancels the write and reports that no block changed; non-air
                // states never reach this point.
                cir.setReturnValue(false);
            }
        }
    }
}
