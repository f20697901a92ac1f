// Stand-in for Minecraft 1.21.11 (Mojang names): a player: profile, inventory, food, open menu
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final SimpleContainer enderChestInventory = new SimpleContainer(27);
    private final FoodData foodData = new FoodData();
    /**
     * A menu with no slots, unlike Minecraft's player inventory menu with its crafting, armor and
     * inventory slots.
     */
    private final AbstractContainerMenu inventoryMenu = new AbstractContainerMenu(null, 0) {};
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private int containerCounter;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public SimpleContainer getEnderChestInventory() { return enderChestInventory; }
    public FoodData getFoodData() { return foodData; }

    @Override
    public Component getName() { return Component.literal(gameProfile.name()); }

    public abstract boolean isSpectator();
    public abstract boolean isCreative();

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return super.isInvulnerableTo(level, source) || isCreative() || isSpectator();
    }

    /** The main hand is the inventory's selected hotbar slot; armor and offhand live in the equipment. */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.getSelectedSlot(), stack);
        else super.setItemSlot(slot, stack);
    }

    public void sendSystemMessage(Component message) {
    }

    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        // The previous menu is replaced without being closed first, unlike Minecraft.
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    /** Throws the stack out in front of the player; it cannot be picked up for two seconds. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        // The item gets no motion and stays where it spawns, unlike Minecraft, which sends it
        // forward or scatters it when throwRandomly is set.
        item.setPickUpDelay(40);
        level().addFreshEntity(item);
        return item;
    }

    /** How far the attack has recharged: the ticks since the last swing (here: since spawning) over the bare hand's 5. */
    public float getAttackStrengthScale(float adjustTicks) { return Math.min(1.0F, (tickCount + adjustTicks) / 5.0F); }
}
