/*
 * Produces a small RGB offset for the sky by sampling biomes on a 3x3 grid around the player, 50
 * blocks apart and at a fixed height of 64. Each sample's biome is mapped to one fixed offset
 * through ordered tag, key and temperature checks. The offsets are then averaged by weight, with
 * the centre counting most.
 */
package dev.kairos.mod.sky;

import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2338;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_6908;

public class BiomeTintProvider {

    /**
     * Grid spacing: edge samples sit 50 blocks out on one axis, and corner samples about 71 blocks
     * away diagonally.
     */
    private static final int SAMPLE_RADIUS = 50;
    private final class_2338.class_2339 scratchPos = new class_2338.class_2339();
    private final float[] cachedTint = new float[3];

    private static final int[][] SAMPLE_OFFSETS = {
        {-1, -1}, {0, -1}, {1, -1},
        {-1,  0}, {0,  0}, {1,  0},
        {-1,  1}, {0,  1}, {1,  1}
    };

    /**
     * Matches SAMPLE_OFFSETS index for index; with all nine samples counted, the total weight is
     * 4*0.707 + 4*0.85 + 1.0 = 7.228.
     */
    private static final float[] SAMPLE_WEIGHTS = {
        0.707f, 0.85f, 0.707f,
        0.85f,  1.0f,  0.85f,
        0.707f, 0.85f, 0.707f
    };

    // Kept small so biomes add a hint of character without dominating the sky.
    private static final float[] TINT_DESERT = {0.1f, 0.05f, -0.12f};
    private static final float[] TINT_TUNDRA = {-0.07f, -0.02f, 0.09f};
    private static final float[] TINT_JUNGLE = {-0.04f, 0.07f, -0.03f};
    private static final float[] TINT_SWAMP = {-0.04f, 0.07f, -0.04f};
    private static final float[] TINT_OCEAN = {-0.02f, 0.01f, 0.06f};
    private static final float[] TINT_MUSHROOM = {0.05f, 0.0f, -0.04f};
    private static final float[] TINT_NEUTRAL = {0.0f, 0.0f, 0.0f};
    private static final float[] TINT_BADLANDS = {0.13f, 0.02f, -0.13f};
    private static final float[] TINT_DARK_FOREST = {-0.06f, -0.02f, 0.03f};

    /**
     * Returns a weighted RGB tint blended from the biomes around the player.
     * The returned array is reused across calls - do not store reference.
     */
    public float[] getBlendedTint(class_638 world, class_2338 playerPos) {
        cachedTint[0] = 0f;
        cachedTint[1] = 0f;
        cachedTint[2] = 0f;
        float totalWeight = 0f;

        int px = playerPos.method_10263();
        int pz = playerPos.method_10260();
        int sampleY = 64; // fixed sample height

        for (int i = 0; i < SAMPLE_OFFSETS.length; i++) {
            int sx = px + SAMPLE_OFFSETS[i][0] * SAMPLE_RADIUS;
            int sz = pz + SAMPLE_OFFSETS[i][1] * SAMPLE_RADIUS;
            scratchPos.method_10103(sx, sampleY, sz);
            // Samples where world.method_8477 returns false are dropped along with their weight,
            // so the average covers only the remaining points.
            if (!world.method_8477(scratchPos)) continue;
            class_6880<class_1959> biomeHolder = world.method_23753(scratchPos);
            float[] tint = getTintForBiome(biomeHolder);
            float weight = SAMPLE_WEIGHTS[i];
            cachedTint[0] += tint[0] * weight;
            cachedTint[1] += tint[1] * weight;
            cachedTint[2] += tint[2] * weight;
            totalWeight += weight;
        }

        // Example: desert at the centre and neutral elsewhere gives red 0.1 * 1.0 / 7.228 ≈ 0.014.
        // If no sample passed, totalWeight stays 0 and the zero tint is returned without dividing.
        if (totalWeight > 0f) {
            cachedTint[0] /= totalWeight;
            cachedTint[1] /= totalWeight;
            cachedTint[2] /= totalWeight;
        }
        return cachedTint;
    }

    /**
     * The first matching test wins, so a biome in several groups gets the earliest tint;
     * temperature is read only when no tag or key matched.
     */
    private static float[] getTintForBiome(class_6880<class_1959> biomeHolder) {
        if (biomeHolder.method_40220(class_6908.field_36513)) return TINT_BADLANDS;
        if (biomeHolder.method_40220(class_6908.field_36516)) return TINT_JUNGLE;
        if (biomeHolder.method_40220(class_6908.field_36509) || biomeHolder.method_40220(class_6908.field_36510)) return TINT_OCEAN;
        if (biomeHolder.method_40225(class_1972.field_9462)) return TINT_MUSHROOM;
        if (biomeHolder.method_40225(class_1972.field_9471) || biomeHolder.method_40225(class_1972.field_38748)) return TINT_SWAMP;
        if (biomeHolder.method_40225(class_1972.field_9475)) return TINT_DARK_FOREST;

        // Temperature 2.0 selects desert and -0.5 selects tundra, while anything strictly between
        // 0.0 and 1.5, such as 0.8, stays neutral.
        float temp = biomeHolder.comp_349().method_8712();
        if (temp >= 1.5f) return TINT_DESERT;
        if (temp <= 0.0f) return TINT_TUNDRA;
        return TINT_NEUTRAL;
    }
}
