// Stand-in for Minecraft 1.21.11 (Mojang names): a block state property and its possible values
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    public Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() { return name; }
    public List<T> getPossibleValues() { return values; }

    /**
     * Matches toString ignoring case; Minecraft matches serialized names exactly.
     */
    public Optional<T> getValue(String value) {
        return values.stream().filter(v -> v.toString().equalsIgnoreCase(value)).findFirst();
    }

    @Override
    public String toString() {
        return name;
    }
}
