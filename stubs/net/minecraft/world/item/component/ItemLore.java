// Stand-in for Minecraft 1.21.11 (Mojang names): item lore lines component
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {
}
