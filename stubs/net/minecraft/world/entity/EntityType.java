// Stand-in for Minecraft 1.21.11 (Mojang names): the kinds of entity, with their size and how to make one
package net.minecraft.world.entity;

import java.util.function.BiFunction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEgg;
import net.minecraft.world.level.Level;

/**
 * Each type holds a fixed English name, a size and maybe a factory; create ignores the spawn
 * reason and gives null for armor stands, fireballs, rockets and items, which Minecraft can
 * create.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<ArmorStand> ARMOR_STAND = new EntityType<>("Armor Stand", null, 0.5F, 1.975F);
    public static final EntityType<ThrownEgg> EGG = new EntityType<>("Thrown Egg", ThrownEgg::new, 0.25F, 0.25F);
    public static final EntityType<LargeFireball> FIREBALL = new EntityType<>("Fireball", null, 1.0F, 1.0F);
    public static final EntityType<FireworkRocketEntity> FIREWORK_ROCKET = new EntityType<>("Firework Rocket", null, 0.25F, 0.25F);
    public static final EntityType<IronGolem> IRON_GOLEM = new EntityType<>("Iron Golem", IronGolem::new, 1.4F, 2.7F);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("Item", null, 0.25F, 0.25F);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = new EntityType<>("Lightning Bolt", LightningBolt::new, 0.0F, 0.0F);
    public static final EntityType<Player> PLAYER = new EntityType<>("Player", null, 0.6F, 1.8F);
    public static final EntityType<Silverfish> SILVERFISH = new EntityType<>("Silverfish", Silverfish::new, 0.4F, 0.3F);
    public static final EntityType<Snowball> SNOWBALL = new EntityType<>("Snowball", Snowball::new, 0.25F, 0.25F);
    public static final EntityType<Villager> VILLAGER = new EntityType<>("Villager", Villager::new, 0.6F, 1.95F);

    private final String name;
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final float width, height;

    private EntityType(String name, BiFunction<EntityType<T>, Level, T> factory, float width, float height) {
        this.name = name;
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /** A new entity of this type in the level (not yet added to it); null for types made otherwise. */
    public T create(Level level, EntitySpawnReason reason) { return factory == null ? null : factory.apply(this, level); }

    public float getWidth() { return width; }
    public float getHeight() { return height; }
    /**
     * A literal English name, where Minecraft gives a translatable one.
     */
    public Component getDescription() { return Component.literal(name); }
}
