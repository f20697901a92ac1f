// Stand-in for Minecraft 1.21.11 (Mojang names): per-item use cooldowns
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    /**
     * Keyed by item alone; Minecraft keys cooldowns by the stack's cooldown group.
     */
    private final Map<Item, int[]> cooldowns = new HashMap<>();

    public void addCooldown(ItemStack stack, int ticks) {
        cooldowns.put(stack.getItem(), new int[] {ticks, ticks});
    }

    public void tick() {
        cooldowns.values().removeIf(c -> --c[1] <= 0);
    }

    public float getCooldownPercent(ItemStack stack, float partialTick) {
        int[] c = cooldowns.get(stack.getItem());
        return c == null ? 0.0F : Math.max(0.0F, (c[1] - partialTick) / c[0]);
    }
}
