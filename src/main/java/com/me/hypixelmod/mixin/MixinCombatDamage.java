/*
 * Replaces melee damage dealt by players with a fixed amount chosen by the sword or axe in their
 * main hand.
 */
package com.me.hypixelmod.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(LivingEntity.class)
public abstract class MixinCombatDamage {

    @ModifyVariable(method = "hurtServer", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float modifyDamage(float amount, ServerLevel level, DamageSource source) {
        // Requiring the direct entity to be the player limits this to direct hits; with a
        // projectile the direct entity differs, so its damage is kept.
        if (source.getEntity() instanceof Player player && source.getDirectEntity() == player) {
            ItemStack stack = player.getMainHandItem();

            // The fixed value replaces whatever the caller computed: with an iron sword the hit
            // deals 7.0 even if 9.0 was passed in.
            if (stack.is(Items.DIAMOND_SWORD)) return 8.0F;
            if (stack.is(Items.IRON_SWORD)) return 7.0F;
            if (stack.is(Items.STONE_SWORD)) return 6.0F;
            if (stack.is(Items.WOODEN_SWORD)) return 5.0F;

            if (stack.is(Items.WOODEN_AXE)) return 4.0F;
            if (stack.is(Items.STONE_AXE)) return 5.0F;
            if (stack.is(Items.IRON_AXE)) return 6.0F;
            if (stack.is(Items.DIAMOND_AXE)) return 7.0F;
        }
        // Other held items, and damage not dealt directly by a player, keep the original amount.
        return amount;
    }
}
