// Stand-in for Minecraft 1.21.11 (Mojang names): what an objective counts (the mod only uses dummy)
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {
    public static final ObjectiveCriteria DUMMY = new ObjectiveCriteria();

    /**
     * HEARTS is absent here, unlike Minecraft.
     */
    public enum RenderType { INTEGER }
}
