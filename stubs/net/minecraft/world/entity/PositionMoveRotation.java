// Stand-in for Minecraft 1.21.11 (Mojang names): an entity's position, motion and rotation, as sent to clients
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public record PositionMoveRotation(Vec3 position, Vec3 deltaMovement, float yRot, float xRot) {
    public static PositionMoveRotation of(Entity entity) {
        return new PositionMoveRotation(entity.position(), entity.getDeltaMovement(), entity.getYRot(), entity.getXRot());
    }
}
