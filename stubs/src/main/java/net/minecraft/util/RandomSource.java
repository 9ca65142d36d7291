/* Stand-in for Minecraft's RandomSource (host, not the real game): a seeded random backed by java.util.Random. */
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            public int nextInt() { return random.nextInt(); }
            public int nextInt(int bound) { return random.nextInt(bound); }
            public long nextLong() { return random.nextLong(); }
            public float nextFloat() { return random.nextFloat(); }
            public double nextDouble() { return random.nextDouble(); }
            public boolean nextBoolean() { return random.nextBoolean(); }
            public void setSeed(long newSeed) { random.setSeed(newSeed); }
        };
    }

    int nextInt();

    int nextInt(int bound);

    default int nextInt(int origin, int bound) {
        return origin + nextInt(bound - origin);
    }

    long nextLong();

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();

    void setSeed(long seed);
}
