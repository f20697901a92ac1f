/*
 * Checks that an invisible player's armor is sent to others as empty, is sent again as soon as a
 * hit ends the invisibility, and is sent again when the effect simply runs out. It reads the
 * equipment packets each viewer was sent.
 */
package com.me.hypixelmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

class InvisibilityTest extends ActionTestBase {
    /** The armor the viewer was last told the player wears (null: never told). */
    private static List<Boolean> shownArmor(ServerPlayer viewer, ServerPlayer player) {
        // Packets are scanned in order, so the last one about this player wins; each slot maps to
        // whether it holds anything.
        List<Boolean> shown = null;
        for (var packet : viewer.connection.getSentPackets()) {
            if (packet instanceof ClientboundSetEquipmentPacket p && p.entity() == player.getId()) {
                shown = p.slots().stream().map(s -> !s.getSecond().isEmpty()).toList();
            }
        }
        return shown;
    }

    @Test
    void invisibilityHidesArmorFromOthersUntilHit() {
        startGame("Alice", "Bob");
        ServerPlayer a = player("Alice"), b = player("Bob");
        // 600 ticks with no particles or icon.
        a.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 600, 0, false, false));
        tick(1);
        // Bob sees four empty slots, while Alice is never sent her own armor this way.
        assertEquals(List.of(false, false, false, false), shownArmor(b, a));
        assertEquals(null, shownArmor(a, a));
        ServerLevel level = server.overworld();
        // A hit ends the effect at once and tells Alice why.
        a.hurtServer(level, level.damageSources().playerAttack(b), 1);
        assertFalse(a.hasEffect(MobEffects.INVISIBILITY));
        assertEquals("§cYour invisibility wore off from taking damage!", lastChat(a));
        // Bob is re-sent the real armor right away.
        assertEquals(List.of(true, true, true, true), shownArmor(b, a));
        tick(1); // no longer hidden
        // One more tick must not hide it again.
        assertEquals(List.of(true, true, true, true), shownArmor(b, a));
    }

    @Test
    void armorShowsAgainWhenInvisibilityRunsOut() {
        startGame("Alice", "Bob");
        ServerPlayer a = player("Alice"), b = player("Bob");
        // Only 3 ticks long, so it runs out during the next tick(3).
        a.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 3, 0, false, false));
        tick(1);
        assertEquals(List.of(false, false, false, false), shownArmor(b, a));
        tick(3);
        assertFalse(a.hasEffect(MobEffects.INVISIBILITY));
        assertEquals(List.of(true, true, true, true), shownArmor(b, a));
    }
}
