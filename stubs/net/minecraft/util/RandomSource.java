// Stand-in for Minecraft 1.21.11 (Mojang names): random number source
package net.minecraft.util;

import java.util.Random;

/**
 * Extends java.util.Random here; in Minecraft RandomSource is an interface.
 */
public class RandomSource extends Random {
    public static RandomSource create() {
        return new RandomSource();
    }
}
