/*
 * Forces every item cooldown percentage to zero, so the cooldown sweep over item icons never
 * shows.
 */
package com.me.hypixelmod.mixin;

import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemCooldowns.class)
public class ItemsCooldownMixin {

    @Inject(method = "getCooldownPercent", at = @At("HEAD"), cancellable = true)
    private void removeItemCooldownAnimation(ItemStack stack, float partialTick, CallbackInfoReturnable<Float> cir) {
        // Returns zero for any stack and partial tick, skipping the original calculation entirely.
        cir.setReturnValue(0.0f);
    }
}
