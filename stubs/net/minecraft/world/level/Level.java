// Stand-in for Minecraft 1.21.11 (Mojang names): a world: block states (unset = air), touched chunks, entities, explosions
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelReader {
    private final Long2ObjectOpenHashMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
    private final LongOpenHashSet loadedChunks = new LongOpenHashSet();
    private final List<Entity> entities = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    private final DamageSources damageSources = new DamageSources();

    /**
     * Always false in this stub; Minecraft returns true on client levels.
     */
    public boolean isClientSide() { return false; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return damageSources; }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return (long) chunkX << 32 | (chunkZ & 0xFFFFFFFFL);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(key(pos.getX(), pos.getY(), pos.getZ()));
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    /** Stores the state; true if it changed. Marks the chunk as loaded. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        loadedChunks.add(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
        long k = key(pos.getX(), pos.getY(), pos.getZ());
        BlockState old = state.isAir() ? blocks.remove(k) : blocks.put(k, state);
        return old != (state.isAir() ? null : state);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    public boolean hasChunk(int chunkX, int chunkZ) { return loadedChunks.contains(chunkKey(chunkX, chunkZ)); }
    public boolean isLoaded(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    /**
     * Only marks the chunk as loaded and returns nothing; Minecraft returns the chunk, loading or
     * generating it.
     */
    public void getChunk(int chunkX, int chunkZ) { loadedChunks.add(chunkKey(chunkX, chunkZ)); }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        return entities.add(entity);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(area) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    /** Like the host, leaves out spectators. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, e -> !e.isSpectator());
    }

    protected void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved()) e.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    /**
     * Plays nothing in this stub.
     */
    public void playSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    public void playSound(Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    /**
     * Any interaction but NONE breaks blocks here, with no fire, drops or particles as in
     * Minecraft.
     */
    public void explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        new ServerExplosion((ServerLevel) this, source, new Vec3(x, y, z), radius, interaction != ExplosionInteraction.NONE).explode();
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }
}
