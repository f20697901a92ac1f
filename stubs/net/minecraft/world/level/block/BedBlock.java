// Stand-in for Minecraft 1.21.11 (Mojang names): a bed (two blocks: FOOT and HEAD, with a facing)
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class BedBlock extends HorizontalDirectionalBlock {
    public BedBlock(String id) {
        super(id, FACING, BlockStateProperties.BED_PART);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.BED_PART, BedPart.FOOT));
    }
}
