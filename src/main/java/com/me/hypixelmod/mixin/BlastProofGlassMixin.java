/*
 * Makes stained glass blocks report an explosion resistance of 1200, while every other block keeps
 * its normal value.
 */
package com.me.hypixelmod.mixin;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StainedGlassBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Block.class)
public class BlastProofGlassMixin {

    @Inject(method = "getExplosionResistance()F", at = @At("HEAD"), cancellable = true)
    private void makeStainedGlassBlastProof(CallbackInfoReturnable<Float> cir) {
        // this is typed as the mixin class, which is unrelated to StainedGlassBlock, so it is
        // widened to Object first or the instanceof would not compile.
        Object obj = this;
        if (obj instanceof StainedGlassBlock) {
            cir.setReturnValue(1200.0f);
        }
    }
}
