// Stand-in for Minecraft 1.21.11 (Mojang names): structure template manager (the mod loads templates itself)
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplateManager {
}
