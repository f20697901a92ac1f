// Stand-in for Minecraft 1.21.11 (Mojang names): a registry of values by key
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public class Registry<T> implements HolderLookup.RegistryLookup<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public Holder.Reference<T> register(ResourceKey<T> k, T value) {
        Holder.Reference<T> h = new Holder.Reference<>(k, value);
        // A repeated key silently replaces its entry here; Minecraft's registry throws on a
        // duplicate key.
        byKey.put(k, h);
        byValue.put(value, h);
        return h;
    }

    public Holder.Reference<T> register(String path, T value) {
        return register(ResourceKey.create(key, path), value);
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> k) {
        return Optional.ofNullable(byKey.get(k));
    }

    public T getValue(ResourceKey<T> k) {
        Holder.Reference<T> h = byKey.get(k);
        return h == null ? null : h.value();
    }

    public Holder<T> wrapAsHolder(T value) {
        return byValue.get(value);
    }
}
