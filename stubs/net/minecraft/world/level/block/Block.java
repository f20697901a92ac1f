// Stand-in for Minecraft 1.21.11 (Mojang names): a block type with its default state
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block implements ItemLike {
    final String id;
    private BlockState defaultState;

    public Block(String id, Property<?>... properties) {
        this.id = id;
        Map<Property<?>, Comparable<?>> values = new HashMap<>();
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().get(0));
        defaultState = new BlockState(this, values);
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public Item asItem() {
        return Item.byBlock(this);
    }

    public String getDescriptionId() {
        return "block.minecraft." + id;
    }

    /**
     * Resistance is chosen from the id here, with 1.0 for any block not listed; Minecraft sets it
     * for each block, such as 6.0 for a diamond block.
     */
    public float getExplosionResistance() {
        return switch (id) {
            case "obsidian" -> 1200.0F;
            case "barrier" -> 3600000.0F;
            case "end_stone" -> 9.0F;
            default -> id.endsWith("terracotta") ? 4.2F : id.endsWith("glass") ? 0.3F : id.endsWith("wool") ? 0.8F : 1.0F;
        };
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + id + "}";
    }
}
