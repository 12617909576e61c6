// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.util;

import java.util.Random;

/** A seeded random source over java.util.Random, the same generator as Minecraft's legacy source. */
public class RandomSource {
    private final Random random;

    private RandomSource(long seed) {
        this.random = new Random(seed);
    }

    public static RandomSource m_216335_(long seed) {
        return new RandomSource(seed);
    }

    public boolean m_188499_() {
        return random.nextBoolean();
    }

    public double m_188500_() {
        return random.nextDouble();
    }

    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }

    public long m_188505_() {
        return random.nextLong();
    }
}
