// Stand-in for Minecraft 1.21.11 (Mojang names): a collision shape (here: empty or the full block)
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

public final class VoxelShape {
    private final boolean empty;

    VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }

    public double max(Direction.Axis axis) {
        return empty ? Double.NEGATIVE_INFINITY : 1.0;
    }
}
