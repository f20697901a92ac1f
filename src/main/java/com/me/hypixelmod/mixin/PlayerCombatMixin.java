/*
 * Reports every player's attack strength as fully charged, so attacks never lose power to the
 * attack cooldown.
 */
package com.me.hypixelmod.mixin;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public class PlayerCombatMixin {

    @Inject(method = "getAttackStrengthScale", at = @At("HEAD"), cancellable = true)
    private void removeAttackCooldownBar(float adjustTicks, CallbackInfoReturnable<Float> cir) {
        // 1.0 is the fully charged scale; adjustTicks is ignored.
        cir.setReturnValue(1.0F);
    }
}
