/*
 * Makes any player holding a sword in the main hand report that they are using an item, whatever
 * they are doing.
 */
package com.me.hypixelmod.mixin;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class MixinLivingEntityBlocking {

    @Inject(method = "isUsingItem", at = @At("HEAD"), cancellable = true)
    private void forceBlockingForSwords(CallbackInfoReturnable<Boolean> cir) {
        LivingEntity entity = (LivingEntity)(Object)this;

        if (entity instanceof Player player) {
            ItemStack stack = player.getMainHandItem();

            // Any item in the sword tag counts; otherwise the original isUsingItem result is used.
            // There is no side check, so this applies wherever the method is called.
            if (stack.is(ItemTags.SWORDS)) {
                cir.setReturnValue(true);
            }
        }
    }
}
