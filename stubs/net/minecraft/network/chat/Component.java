// Stand-in for Minecraft 1.21.11 (Mojang names): a chat text component
package net.minecraft.network.chat;

import java.util.ArrayList;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, new ArrayList<>(), new ArrayList<>());
    }

    static MutableComponent empty() {
        return literal("");
    }
}
