// Stand-in for Minecraft 1.21.11 (Mojang names): anything that lives in a level: position, motion, rotation, names, removal
package net.minecraft.world.entity;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps an entity's state in plain fields; its tick only counts ticks, burns down fire and handles
 * falling below the world, applying no motion or gravity.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private final EntityType<?> type;
    private final Level level;
    private final SynchedEntityData entityData = new SynchedEntityData();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot, yHeadRot, yBodyRot;
    private Component customName;
    /**
     * Minecraft syncs these flags, save invulnerable and removed, as entity data; here all are
     * plain fields.
     */
    private boolean customNameVisible, invulnerable, invisible, noGravity, silent, shiftKeyDown, removed;
    private int remainingFireTicks;
    public int tickCount;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public SynchedEntityData getEntityData() { return entityData; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getEyeY() { return y + (type == EntityType.PLAYER ? 1.62 : type.getHeight() * 0.85); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /**
     * Level, relatives and camera flag are ignored and it always succeeds, so dimensions never
     * change, unlike Minecraft.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean setCamera) {
        snapTo(x, y, z, yRot, xRot);
        yHeadRot = yRot;
        deltaMovement = Vec3.ZERO;
        return true;
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public float getYHeadRot() { return yHeadRot; }
    public void setYHeadRot(float rot) { yHeadRot = rot; }
    public void setYBodyRot(float rot) { yBodyRot = rot; }

    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Direction getDirection() { return Direction.fromYRot(yRot); }

    public AABB getBoundingBox() {
        double w = type.getWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    /**
     * Probes the block just below the feet; Minecraft instead sets this flag from collisions while
     * moving.
     */
    public boolean onGround() { return !level.getBlockState(BlockPos.containing(x, y - 0.05, z)).isAir(); }

    public Component getName() { return customName != null ? customName : type.getDescription(); }
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { customName = name; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }

    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    /**
     * An invulnerable entity resists every source here, even the void, which in Minecraft gets
     * through.
     */
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) { return isRemoved() || isInvulnerable(); }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isSpectator() { return false; }

    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public void clearFire() { remainingFireTicks = 0; }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void remove(RemovalReason reason) { removed = true; }
    public void discard() { remove(RemovalReason.DISCARDED); }

    /** Called by the level once per server tick. */
    public void tick() {
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
        // Fixed height; Minecraft uses 64 below the level's minimum height.
        if (y < -128) onBelowWorld();
    }

    protected void onBelowWorld() { discard(); }

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public boolean isPushable() { return false; }
    public boolean isPushedByFluid() { return true; }

    public void push(Entity other) {
        double dx = x - other.x, dz = z - other.z, d = Math.max(Math.sqrt(dx * dx + dz * dz), 0.01);
        deltaMovement = deltaMovement.add(dx / d * 0.05, 0, dz / d * 0.05);
        other.deltaMovement = other.deltaMovement.add(-dx / d * 0.05, 0, -dz / d * 0.05);
    }

    public enum RemovalReason { KILLED, DISCARDED }
}
