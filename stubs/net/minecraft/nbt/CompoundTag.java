// Stand-in for Minecraft 1.21.11 (Mojang names): NBT compound
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new HashMap<>();

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public Tag get(String key) { return tags.get(key); }
    public Set<String> keySet() { return tags.keySet(); }

    public int getIntOr(String key, int def) {
        // Only an int tag counts here; Minecraft also converts other numeric tags.
        return tags.get(key) instanceof IntTag t ? t.value() : def;
    }

    public String getStringOr(String key, String def) {
        return tags.get(key) instanceof StringTag t ? t.value() : def;
    }

    public ListTag getListOrEmpty(String key) {
        return tags.get(key) instanceof ListTag t ? t : new ListTag();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag t ? Optional.of(t) : Optional.empty();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
