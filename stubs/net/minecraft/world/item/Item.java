// Stand-in for Minecraft 1.21.11 (Mojang names): an item type, known by its id
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final String id;
    private final int maxStackSize;

    public Item(String id) {
        this.id = id;
        maxStackSize = id.matches(".*(sword|axe|helmet|chestplate|leggings|boots|bow|shears|bucket|potion)") ? 1
                : id.matches("ender_pearl|egg|snowball") ? 16 : 64;
    }

    public static Item byBlock(Block block) {
        Item air = Items.AIR; // makes sure the named items exist; other blocks get their block item on first ask
        Item item = BY_BLOCK.get(block);
        return item != null ? item : new BlockItem(block, block.getDescriptionId().substring(16));
    }

    @Override
    public Item asItem() {
        return this;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public String getDescriptionId() {
        return "item.minecraft." + id;
    }

    public Component getName() {
        StringBuilder b = new StringBuilder();
        // Title-cases the id, so golden_apple gives Golden Apple; Minecraft translates the
        // description id instead.
        for (String w : id.split("_")) b.append(b.isEmpty() ? "" : " ").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return Component.literal(b.toString());
    }

    /** Uses the stack up; milk also clears the drinker's effects and hands back a bucket. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        stack.shrink(1);
        if (this != Items.MILK_BUCKET) return stack;
        entity.removeAllEffects();
        return stack.isEmpty() ? new ItemStack(Items.BUCKET) : stack;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
