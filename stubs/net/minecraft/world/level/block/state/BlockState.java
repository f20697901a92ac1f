// Stand-in for Minecraft 1.21.11 (Mojang names): a block with property values; immutable
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean is(TagKey<Block> tag) { return tag.contains(block.getDescriptionId()); }
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }
    public Iterable<Property<?>> getProperties() { return values.keySet(); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        return (T) values.get(p);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!hasProperty(p)) throw new IllegalArgumentException("No property " + p + " on " + block);
        Map<Property<?>, Comparable<?>> m = new HashMap<>(values);
        m.put(p, value);
        return new BlockState(block, m);
    }

    public BlockState rotate(Rotation r) {
        Property<Direction> f = BlockStateProperties.HORIZONTAL_FACING;
        return hasProperty(f) ? setValue(f, r.rotate(getValue(f))) : this;
    }

    /**
     * Every block except air, fire and ladders gets a full cube here; Minecraft gives ladders a
     * thin slab and many blocks, such as beds, partial shapes.
     */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return isAir() || block == Blocks.FIRE || block == Blocks.LADDER ? Shapes.empty() : Shapes.block();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        return block + (values.isEmpty() ? "" : values.toString());
    }
}
