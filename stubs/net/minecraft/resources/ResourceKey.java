// Stand-in for Minecraft 1.21.11 (Mojang names): a typed key (registry id + element id)
package net.minecraft.resources;

import net.minecraft.core.Registry;

public record ResourceKey<T>(String registry, String location) {
    public static <T> ResourceKey<Registry<T>> createRegistryKey(String name) {
        return new ResourceKey<>("minecraft:root", "minecraft:" + name);
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, String location) {
        return new ResourceKey<>(registry.location, location.contains(":") ? location : "minecraft:" + location);
    }
}
