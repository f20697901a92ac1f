// Stand-in for Minecraft 1.21.11 (Mojang names): structure processor types
package net.minecraft.world.level.levelgen.structure.templatesystem;

public interface StructureProcessorType<P extends StructureProcessor> {
    StructureProcessorType<StructureProcessor> RULE = new StructureProcessorType<>() { };
}
