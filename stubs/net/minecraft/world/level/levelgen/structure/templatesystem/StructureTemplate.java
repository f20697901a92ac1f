// Stand-in for Minecraft 1.21.11 (Mojang names): a structure template read from structure NBT and placed in a level
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    public Vec3i getSize() {
        return size;
    }

    /**
     * Only the single palette list is read; Minecraft also reads the palettes list that some
     * templates use, and the entities list.
     */
    public void load(HolderGetter<Block> blockGetter, CompoundTag tag) {
        blocks.clear();
        ListTag s = tag.getListOrEmpty("size");
        size = new Vec3i(s.getIntOr(0, 0), s.getIntOr(1, 0), s.getIntOr(2, 0));
        List<BlockState> palette = new ArrayList<>();
        for (Tag t : tag.getListOrEmpty("palette")) {
            CompoundTag entry = (CompoundTag) t;
            ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, entry.getStringOr("Name", "air"));
            BlockState state = blockGetter.get(key).map(Holder::value).orElse(Blocks.AIR).defaultBlockState();
            CompoundTag props = entry.getCompound("Properties").orElseGet(CompoundTag::new);
            for (Property<?> p : state.getProperties()) state = withValue(state, p, props.getStringOr(p.getName(), ""));
            palette.add(state);
        }
        for (Tag t : tag.getListOrEmpty("blocks")) {
            CompoundTag b = (CompoundTag) t;
            ListTag pos = b.getListOrEmpty("pos");
            blocks.add(new StructureBlockInfo(new BlockPos(pos.getIntOr(0, 0), pos.getIntOr(1, 0), pos.getIntOr(2, 0)),
                    palette.get(b.getIntOr("state", 0)), b.getCompound("nbt").orElse(null)));
        }
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> p, String value) {
        return p.getValue(value).map(v -> state.setValue(p, v)).orElse(state);
    }

    /**
     * Unlike Minecraft, block entity nbt, entities and mirroring are not applied here, and random
     * is unused.
     */
    public boolean placeInWorld(ServerLevel level, BlockPos offset, BlockPos pos, StructurePlaceSettings settings, RandomSource random, int flags) {
        Rotation r = settings.getRotation();
        for (StructureBlockInfo original : blocks) {
            StructureBlockInfo info = new StructureBlockInfo(original.pos().rotate(r).offset(offset), original.state(), original.nbt());
            for (StructureProcessor processor : settings.getProcessors()) {
                if (info != null) info = processor.processBlock(level, offset, pos, original, info, settings);
            }
            if (info != null) level.setBlock(info.pos(), info.state().rotate(r), flags);
        }
        return !blocks.isEmpty();
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }
}
