/*
 * Gives a server player Hero of the Village for 2400 ticks, two minutes, after finishing a milk
 * bucket.
 */
package com.me.hypixelmod.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Item.class)
public class MilkBucketItemMixin {

    @Inject(method = "finishUsingItem", at = @At("RETURN"))
    private void onFinishUsingItem(ItemStack stack, Level level, LivingEntity livingEntity, CallbackInfoReturnable<ItemStack> cir) {
        if (!level.isClientSide() && livingEntity instanceof ServerPlayer player) {
            // Item is the mixin target, so this hook runs for every item reaching
            // Item.finishUsingItem; the identity check limits it to the milk bucket.
            if ((Object) this == Items.MILK_BUCKET) {
                // Arguments are duration 2400, amplifier 0 (level I), not ambient, particles
                // hidden, icon shown; injecting at RETURN adds it after the original method body
                // has run.
                player.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, 2400, 0, false, false, true));
            }
        }
    }
}
