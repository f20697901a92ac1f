// Stand-in for Minecraft 1.21.11 (Mojang names): a stained glass block
package net.minecraft.world.level.block;

public class StainedGlassBlock extends Block {
    public StainedGlassBlock(String id) {
        super(id);
    }
}
