// Stand-in for Minecraft 1.21.11 (Mojang names): an armor stand (the mod's holograms and spinning heads)
package net.minecraft.world.entity.decoration;

import net.minecraft.core.Rotations;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    /** Flag bits: 1 small, 4 arms, 8 no base plate, 16 marker. */
    public static final EntityDataAccessor<Byte> DATA_CLIENT_FLAGS = new EntityDataAccessor<>(15);
    private Rotations headPose = new Rotations(0, 0, 0);

    public ArmorStand(Level level, double x, double y, double z) {
        super(EntityType.ARMOR_STAND, level);
        setPos(x, y, z);
        getEntityData().set(DATA_CLIENT_FLAGS, (byte) 0);
    }

    public void setHeadPose(Rotations pose) { headPose = pose; }
}
