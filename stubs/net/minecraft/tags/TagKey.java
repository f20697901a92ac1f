// Stand-in for Minecraft 1.21.11 (Mojang names): a tag of registry entries
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, String location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, String location) {
        return new TagKey<>(registry, location);
    }

    // Stand-in membership: ids ending in "_" + the tag's singular name ("beds" holds "red_bed").
    public boolean contains(String descriptionId) {
        return descriptionId.endsWith("_" + location.replaceAll("s$", ""));
    }
}
