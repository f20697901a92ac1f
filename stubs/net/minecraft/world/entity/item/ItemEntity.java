// Stand-in for Minecraft 1.21.11 (Mojang names): a dropped item; a player touching it picks it up
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() { return item; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    /**
     * Never merges with nearby items or despawns; Minecraft's item entities merge and vanish after
     * 6000 ticks.
     */
    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) {
            pickupDelay--;
            return;
        }
        for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1, 0.5, 1), p -> p.isAlive() && !p.isSpectator())) {
            player.getInventory().add(item);
            if (item.isEmpty()) {
                discard();
                return;
            }
        }
    }
}
