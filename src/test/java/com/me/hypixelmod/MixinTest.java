package com.me.hypixelmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.hypixelmod.mixin.BlastProofGlassMixin;
import com.me.hypixelmod.mixin.ItemsCooldownMixin;
import com.me.hypixelmod.mixin.LevelExplosionMixin;
import com.me.hypixelmod.mixin.MilkBucketItemMixin;
import com.me.hypixelmod.mixin.MixinCombatDamage;
import com.me.hypixelmod.mixin.MixinNoDurability;
import com.me.hypixelmod.mixin.PlayerCombatMixin;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The stand-in does not weave mixins: handlers are called with Mixin's own callback objects. Where a handler uses
 * `this`, the mixin class is re-defined (ASM) with its target as superclass, so `this` is what Mixin would make it;
 * the Hooked* targets call the handler at HEAD as the woven method would.
 */
class MixinTest extends ActionTestBase {
    static Object handle(Object target, String name, Object... args) {
        try {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(name)) {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    }
                }
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object mixedInto(Class<?> mixin, Class<?> base, Object... args) throws Exception {
        String sup = Type.getInternalName(base);
        String init = Type.getConstructorDescriptor(base.getDeclaredConstructors()[0]);
        String woven = sup + "$Woven"; // the handler's frame must not carry the mixin's name (LevelExplosionMixin reads it)
        ClassWriter out = new ClassWriter(0);
        ClassVisitor remap = new ClassRemapper(out, new SimpleRemapper(Type.getInternalName(mixin), woven));
        new ClassReader(mixin.getResourceAsStream(mixin.getSimpleName() + ".class")).accept(new ClassVisitor(Opcodes.ASM9, remap) {
            @Override
            public void visit(int version, int access, String name, String sig, String superName, String[] interfaces) {
                super.visit(version, access & ~Opcodes.ACC_ABSTRACT, name, sig, sup, interfaces);
                MethodVisitor m = super.visitMethod(Opcodes.ACC_PUBLIC, "<init>", init, null, null);
                m.visitCode();
                for (int i = 0; i <= args.length; i++) m.visitVarInsn(Opcodes.ALOAD, i);
                m.visitMethodInsn(Opcodes.INVOKESPECIAL, sup, "<init>", init, false);
                m.visitInsn(Opcodes.RETURN);
                m.visitMaxs(args.length + 1, args.length + 1);
                m.visitEnd();
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exceptions) {
                return name.equals("<init>") ? null : super.visitMethod(access, name, desc, sig, exceptions);
            }
        }, 0);
        byte[] bytes = out.toByteArray();
        return new ClassLoader(mixin.getClassLoader()) {
            Class<?> define() {
                return defineClass(null, bytes, 0, bytes.length);
            }
        }.define().getConstructors()[0].newInstance(args);
    }

    public abstract static class HookedLevel extends ServerLevel {
        public HookedLevel(MinecraftServer server) {
            super(server);
        }

        @Override
        public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
            CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("setBlock", true);
            handle(this, "preventExplosionDestruction", pos, state, flags, recursionLeft, cir);
            return cir.isCancelled() ? cir.getReturnValue() : super.setBlock(pos, state, flags, recursionLeft);
        }
    }

    public abstract static class HookedGlass extends StainedGlassBlock {
        public HookedGlass(String id) {
            super(id);
        }

        @Override
        public float getExplosionResistance() {
            CallbackInfoReturnable<Float> cir = new CallbackInfoReturnable<>("getExplosionResistance", true);
            handle(this, "makeStainedGlassBlastProof", cir);
            return cir.isCancelled() ? cir.getReturnValue() : super.getExplosionResistance();
        }
    }

    @Test
    void weaponsDealTheTablesDamage() {
        ServerPlayer a = join("Alice");
        ServerLevel level = server.overworld();
        MixinCombatDamage mixin = new MixinCombatDamage() {};
        Object[][] table = {{Items.DIAMOND_SWORD, 8f}, {Items.IRON_SWORD, 7f}, {Items.STONE_SWORD, 6f}, {Items.WOODEN_SWORD, 5f},
                {Items.WOODEN_AXE, 4f}, {Items.STONE_AXE, 5f}, {Items.IRON_AXE, 6f}, {Items.DIAMOND_AXE, 7f}, {Items.STICK, 2.5f}};
        for (Object[] row : table) {
            hold(a, (Item) row[0], 1);
            assertEquals(row[1], handle(mixin, "modifyDamage", 2.5f, level, level.damageSources().playerAttack(a)), row[0].toString());
        }
        hold(a, Items.DIAMOND_SWORD, 1);
        assertEquals(2.5f, handle(mixin, "modifyDamage", 2.5f, level, level.damageSources().generic()));
    }

    @Test
    void stainedGlassIsBlastProof() throws Exception {
        ServerLevel level = new ServerLevel(server);
        Block glass = (Block) mixedInto(BlastProofGlassMixin.class, HookedGlass.class, "red_stained_glass");
        BlockPos east = new BlockPos(2, 64, 0), west = new BlockPos(-2, 64, 0);
        level.setBlock(east, glass.defaultBlockState(), 3);
        level.setBlock(west, new StainedGlassBlock("red_stained_glass").defaultBlockState(), 3);
        level.explode(null, 0.5, 64.5, 0.5, 4, Level.ExplosionInteraction.TNT);
        assertSame(glass, level.getBlockState(east).getBlock());
        assertTrue(level.getBlockState(west).isAir()); // the same glass, unwoven
        CallbackInfoReturnable<Float> cir = new CallbackInfoReturnable<>("getExplosionResistance", true);
        handle(mixedInto(BlastProofGlassMixin.class, Block.class, "white_wool", new Property<?>[0]), "makeStainedGlassBlastProof", cir);
        assertFalse(cir.isCancelled());
    }

    @Test
    void explosionsSpareMapBlocks() throws Exception {
        BedwarsGame game = startGame("Alice");
        ServerPlayer a = player("Alice");
        BlockPos floor = game.getBedPos(team(a)).offset(0, -1, 6);
        hold(a, Items.WHITE_WOOL, 1);
        useOn(a, floor, Direction.UP);
        BlockPos placed = floor.above(), map = placed.east();
        HookedLevel level = (HookedLevel) mixedInto(LevelExplosionMixin.class, HookedLevel.class, server);
        level.setBlock(placed, Blocks.WHITE_WOOL.defaultBlockState(), 3);
        level.setBlock(map, Blocks.WHITE_WOOL.defaultBlockState(), 3);
        level.explode(null, placed.getX() + 0.5, placed.getY() + 0.5, placed.getZ() + 0.5, 4, Level.ExplosionInteraction.TNT);
        assertTrue(level.getBlockState(placed).isAir());
        assertFalse(level.getBlockState(map).isAir());
        level.setBlock(map, Blocks.AIR.defaultBlockState(), 3); // not an explosion
        assertTrue(level.getBlockState(map).isAir());
    }

    @Test
    void milkGivesHeroOfTheVillage() {
        ServerPlayer a = join("Alice");
        MilkBucketItemMixin mixin = new MilkBucketItemMixin();
        for (Item item : new Item[] {Items.POTION, Items.MILK_BUCKET}) {
            assertFalse(a.hasEffect(MobEffects.HERO_OF_THE_VILLAGE));
            handle(mixin, "onFinishUsingItem", new ItemStack(item), server.overworld(), a, new CallbackInfoReturnable<>("finishUsingItem", false));
        }
        assertTrue(a.hasEffect(MobEffects.HERO_OF_THE_VILLAGE));
    }

    @Test
    void noDurabilityLossAndNoCooldowns() {
        ServerPlayer a = join("Alice");
        CallbackInfo ci = new CallbackInfo("hurtAndBreak", true);
        handle(new MixinNoDurability() {}, "preventDurabilityLoss", 1, server.overworld(), a, (Consumer<LivingEntity>) e -> { }, ci);
        assertTrue(ci.isCancelled());
        ItemCooldowns cooldowns = new ItemCooldowns();
        ItemStack pearl = new ItemStack(Items.ENDER_PEARL);
        cooldowns.addCooldown(pearl, 20);
        assertEquals(1f, cooldowns.getCooldownPercent(pearl, 0));
        CallbackInfoReturnable<Float> cooldown = new CallbackInfoReturnable<>("getCooldownPercent", true);
        handle(new ItemsCooldownMixin(), "removeItemCooldownAnimation", pearl, 0f, cooldown);
        assertTrue(cooldown.isCancelled());
        assertEquals(0f, cooldown.getReturnValue());
        CallbackInfoReturnable<Float> strength = new CallbackInfoReturnable<>("getAttackStrengthScale", true);
        handle(new PlayerCombatMixin(), "removeAttackCooldownBar", 0f, strength);
        assertTrue(strength.isCancelled());
        assertEquals(1f, strength.getReturnValue());
    }
}
