// Stand-in for Minecraft 1.21.11 (Mojang names): the server's registries (one shared built-in set)
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;

public interface RegistryAccess extends HolderLookup.Provider {
    @Override
    <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key);

    RegistryAccess BUILTIN = new RegistryAccess() {
        private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

        {
            Registry<Enchantment> enchantments = new Registry<>(Registries.ENCHANTMENT);
            // Each enchantment here is a blank object, where Minecraft loads enchantments and
            // their effects from data.
            for (ResourceKey<Enchantment> k : Enchantments.ALL) enchantments.register(k, new Enchantment());
            registries.put(Registries.ENCHANTMENT, enchantments);
            Blocks.byId("air"); // registers every block before the block registry is handed out
            registries.put(Registries.BLOCK, BuiltInRegistries.BLOCK);
            registries.put(Registries.POTION, BuiltInRegistries.POTION);
            registries.put(Registries.VILLAGER_TYPE, BuiltInRegistries.VILLAGER_TYPE);
            registries.put(Registries.VILLAGER_PROFESSION, BuiltInRegistries.VILLAGER_PROFESSION);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key) {
            Registry<?> r = registries.get(key);
            if (r == null) throw new IllegalStateException("Missing registry: " + key);
            return (Registry<T>) r;
        }
    };
}
