/*
 * Mixes the XOR of a world seed and a day number through shifts and multiplications into a per-day
 * seed, then draws repeatable per-parameter variations from it.
 */
package dev.kairos.mod.core;

public final class DaySeed {
    private DaySeed() {}

    public static long computeSeed(long worldSeed, long dayNumber) {
        long combined = worldSeed ^ dayNumber;
        combined ^= (combined >>> 33);
        combined *= 0xFF51AFD7ED558CCDL;
        combined ^= (combined >>> 33);
        combined *= 0xC4CEB9FE1A85EC53L;
        combined ^= (combined >>> 33);
        return combined;
    }

    public static float variation(long daySeed, int paramIndex, float range) {
        long mixed = daySeed ^ (paramIndex * 0x9E3779B97F4A7C15L);
        mixed ^= (mixed >>> 30);
        mixed *= 0xBF58476D1CE4E5B9L;
        mixed ^= (mixed >>> 27);
        // The low 31 bits are scaled to 0..1 and mapped to -range..range, so all-zero bits give
        // -range and all-one bits give +range.
        float normalized = ((mixed & 0x7FFFFFFFL) / (float) 0x7FFFFFFFL);
        return (normalized * 2.0f - 1.0f) * range;
    }

    public static boolean isExceptionalDay(long daySeed) {
        // True for multiples of 20; the remainder keeps the sign of a negative seed, and abs
        // handles that.
        return Math.abs(daySeed % 20) == 0;
    }
}
