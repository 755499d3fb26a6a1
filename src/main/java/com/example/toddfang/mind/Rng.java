/*
 * A small deterministic random generator (splitmix64). The same seed, or the same parts given to
 * of, always yield the same sequence, and every draw advances it.
 */
package com.example.toddfang.mind;

public final class Rng {
    private static final long GOLDEN = 0x9E3779B97F4A7C15L;

    private long state;

    public Rng(long seed) {
        state = seed;
    }

    /** A generator seeded from every part in order, so changing any part changes the sequence. */
    public static Rng of(long... parts) {
        long h = GOLDEN;
        for (long p : parts) h = mix(h, p);
        return new Rng(h);
    }

    /** A well-spread 64-bit hash of two values; the order matters. */
    public static long mix(long a, long b) {
        return fmix(a * GOLDEN ^ fmix(b + GOLDEN));
    }

    private static long fmix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    private long next() {
        return fmix(state += GOLDEN);
    }

    /** Uniform in [0, 1). */
    public double nextDouble() {
        return (next() >>> 11) * 0x1.0p-53;
    }

    /** True with probability p: chance(0) never, chance(1) always. */
    public boolean chance(double p) {
        return nextDouble() < p;
    }

    /** Uniform in [0, bound). */
    public int nextInt(int bound) {
        // 31 random bits scaled to the bound, so the result stays below it.
        return (int) (((next() >>> 33) * bound) >>> 31);
    }

    /** Uniform from lo to hi, both included. */
    public int between(int lo, int hi) {
        return lo + nextInt(hi - lo + 1);
    }
}
