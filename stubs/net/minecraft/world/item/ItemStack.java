// Stand-in for Minecraft 1.21.11 (Mojang names): a stack of items with data components and enchantments
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    private int count;
    private int damage;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();
    private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    /**
     * Comes from the item alone; Minecraft reads the stack's max stack size component, which can
     * differ per stack.
     */
    public int getMaxStackSize() { return item.getDefaultMaxStackSize(); }
    public int getDamageValue() { return damage; }
    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return tag.contains(getItem().getDescriptionId()); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.damage = damage;
        c.components.putAll(components);
        c.enchantments.putAll(enchantments);
        return c;
    }

    public ItemStack split(int n) {
        ItemStack c = copy();
        n = Math.min(n, getCount());
        c.setCount(n);
        shrink(n);
        return c;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.components.equals(b.components) && a.enchantments.equals(b.enchantments);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) components.put(type, value);
    }

    /**
     * Sees only components set on this stack, while Minecraft falls back to the item's defaults.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName();
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        enchantments.merge(enchantment, level, Math::max);
    }

    public Map<Holder<Enchantment>, Integer> getEnchantments() {
        return enchantments;
    }

    /**
     * Only adds to the damage value; unlike Minecraft, it never breaks the item or calls onBroken,
     * and ignores Unbreaking and creative mode.
     */
    public void hurtAndBreak(int amount, ServerLevel level, ServerPlayer player, Consumer<LivingEntity> onBroken) {
        damage += amount;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
