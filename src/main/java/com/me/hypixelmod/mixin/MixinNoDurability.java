/*
 * Stops item durability loss by skipping this hurtAndBreak overload entirely.
 */
package com.me.hypixelmod.mixin;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemStack.class)
public abstract class MixinNoDurability {

    @Inject(method = "hurtAndBreak", at = @At("HEAD"), cancellable = true)
    private void preventDurabilityLoss(int amount, ServerLevel level, ServerPlayer player, Consumer<LivingEntity> onBroken, CallbackInfo ci) {
        // Cancelled at HEAD on every call, so the stack's damage never changes and onBroken is
        // never invoked, whatever the amount or holder.
        ci.cancel();
    }
}
