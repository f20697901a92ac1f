// Stand-in for Minecraft 1.21.11 (Mojang names): a text component with appended parts and formatting
package net.minecraft.network.chat;

import java.util.Collections;
import java.util.List;
import net.minecraft.ChatFormatting;

public record MutableComponent(String text, List<Component> siblings, List<ChatFormatting> style) implements Component {
    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        // Formats just pile up here; Minecraft folds them into one Style, later colours winning.
        Collections.addAll(style, formats);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(text);
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }
}
