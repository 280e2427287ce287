package dev.kairos.mod.sky;

import dev.kairos.mod.config.KairosConfig;
import dev.kairos.mod.core.AtmosphereState;
import dev.kairos.mod.core.DaySeed;
import dev.kairos.mod.core.RenderHelper;

/**
 * Calculates the atmospheric gradient color for the magical sky.
 * <p>
 * The gradient is a continuous function of elevation angle,
 * producing atmospheric color transitions:
 * zenith (overhead) -> upper sky -> mid-sky -> horizon -> below horizon.
 * <p>
 * Features:
 * - Time-of-day keyframe blending
 * - Forward scattering glow around sun direction
 * - Weather desaturation (cloud cover blending)
 * - Per-day color variation from DaySeed
 *
 * <h3>Dawn/Dusk Approach</h3>
 * <p>Sunrise and sunset glow is driven by a forward-scattering effect:
 * when the view faces the sun (dot > 0), warm color overlays appear.</p>
 *
 * <p>The model uses the raw sun direction dot product,
 * clamped at zero, so the glow fades away from the sun.</p>
 *
 * <p>A broad pow(dot, 2.0) lobe provides
 * directional spread without requiring the view to look directly at the
 * sun's billboard position.</p>
 *
 * <p><b>Keyframe format:</b> each row is {elevation, hue, saturation, brightness},
 * ordered from the highest elevation down to the lowest.</p>
 */
public class SkyGradient {

    // Reusable arrays to minimize allocations
    private final float[] scratchHsb1 = new float[3];
    /**
     * These buffers are shared by every call on this instance, so one instance must serve only one
     * thread at a time.
     */
    private final float[] scratchHsb2 = new float[3];
    private final float[] scratchHsbResult = new float[3];
    private final float[] scratchHsbA = new float[3];
    private final float[] scratchHsbB = new float[3];
    private final float[] scratchBaseRgb = new float[3];
    private final float[] scratchGlowRgb = new float[3];
    private final float[] scratchGlow1 = new float[4];
    private final float[] scratchGlow2 = new float[4];

    // ── Pre-parsed period keyframe arrays (HSB values, elevation-indexed) ──

    // Mid-day: deep blue at the zenith, paling toward a bright white-blue horizon.
    private static final float[][] MIDDAY = {
        {90, 210, 0.92f, 0.82f},   // Near zenith: deep blue
        {60, 206, 0.75f, 0.92f},   // Upper sky: bright blue
        {30, 202, 0.48f, 0.97f},   // Mid sky: pale white-blue
        {8, 198, 0.26f, 0.99f},    // Near horizon: white sparkle
        {0, 195, 0.18f, 1.00f},    // Horizon reference
        {-10, 195, 0.15f, 0.96f},  // Below horizon: sparkling pale
    };

    // Golden hour base: blue/cyan upper sky, rose and gold toward the horizon.
    private static final float[][] GOLDEN_HOUR_BASE = {
        {90, 216, 0.90f, 0.62f},   // Near zenith: deep blue
        {60, 210, 0.80f, 0.76f},   // Upper sky: saturated cyan
        {40, 204, 0.64f, 0.88f},   // Upper sky: brighter cyan blue
        {22, 198, 0.46f, 0.90f},   // Mid sky: pale blue
        {10, 340, 0.42f, 0.86f},   // Rose-lilac near horizon
        {4, 16, 0.74f, 0.88f},     // Warm blush
        {0, 34, 0.84f, 0.98f},     // Intense gold (horizon)
        {-10, 38, 0.76f, 0.84f},   // Warm gold below horizon
    };

    // Sunset base — violet upper sky with warm orange-red at the horizon.
    private static final float[][] SUNSET_BASE = {
        {90, 232, 0.80f, 0.36f},   // Near zenith: deep blue-violet
        {65, 238, 0.72f, 0.46f},   // Upper sky: blue-periwinkle
        {45, 250, 0.62f, 0.52f},   // Mid-upper sky: violet
        {28, 285, 0.55f, 0.52f},   // Lilac-plum
        {16, 335, 0.58f, 0.60f},   // Plum-rose
        {8, 358, 0.72f, 0.72f},    // Rose-crimson
        {3, 20, 0.82f, 0.84f},     // Warm orange-red transition
        {0, 30, 0.88f, 0.96f},     // Orange-red at horizon
        {-10, 34, 0.82f, 0.80f},   // Below horizon: warm orange
    };

    // Afterglow: between sunset and blue hour dusk.
    // Warmth remains at lower elevations.
    private static final float[][] AFTERGLOW_BASE = {
        {90, 245, 0.84f, 0.30f},   // Near zenith: deep violet-blue
        {65, 248, 0.74f, 0.40f},   // Upper sky: periwinkle
        {45, 252, 0.62f, 0.50f},   // Upper-mid sky: violet-blue
        {28, 308, 0.55f, 0.54f},   // Mauve
        {14, 338, 0.60f, 0.58f},   // Dusty rose
        {6, 12, 0.58f, 0.62f},     // Faint warm peach
        {0, 22, 0.68f, 0.74f},     // Amber-bronze
        {-10, 28, 0.62f, 0.58f},   // Deep warm brown
    };

    // Sunrise (morning): blue upper sky, golden-warm near the horizon.
    private static final float[][] SUNRISE_BASE = {
        {90, 228, 0.82f, 0.50f},   // Zenith: deep aqua-blue
        {60, 222, 0.70f, 0.66f},   // Upper sky: brighter aqua-cyan
        {35, 215, 0.54f, 0.80f},   // Upper-mid sky: light blue
        {18, 208, 0.42f, 0.86f},   // Upper-mid sky: horizon blue
        {10, 340, 0.38f, 0.84f},   // Near-horizon: rose haze
        {4, 12, 0.68f, 0.86f},     // Warm blush
        {0, 30, 0.80f, 0.94f},     // Hot orange at horizon
        {-10, 35, 0.74f, 0.78f},   // Below horizon: warm orange
    };

    // Blue hour: BLUE_HOUR_DUSK sits between afterglow and night,
    // BLUE_HOUR_DAWN between night and sunrise.

    // Blue hour evening: purple -> indigo -> dark at horizon.
    private static final float[][] BLUE_HOUR_DUSK = {
        {90, 242, 0.85f, 0.30f},   // Near zenith: purple-blue hint
        {45, 265, 0.75f, 0.40f},   // Upper sky: purple-blue gradient visible
        {15, 242, 0.82f, 0.28f},   // Mid sky: deep blue-purple
        {0, 236, 0.88f, 0.18f},    // Horizon area: dark indigo
        {-10, 235, 0.85f, 0.08f},  // Below horizon: very dark indigo
    };

    // Blue hour morning: purple-blue with a muted rose band.
    private static final float[][] BLUE_HOUR_DAWN = {
        {90, 238, 0.82f, 0.28f},   // Near zenith: dark purple-blue
        {45, 210, 0.32f, 0.50f},   // Upper sky: muted steel-blue
        {15, 338, 0.35f, 0.72f},   // Mid sky: muted rose-purple
        {0, 235, 0.85f, 0.18f},    // Horizon area: dark indigo
        {-10, 235, 0.82f, 0.08f},  // Below horizon: very dark indigo
    };

    // Night: near-black sky, slightly lighter toward the horizon.
    private static final float[][] NIGHT = {
        {90, 238, 0.12f, 0.022f},  // Zenith: pitch dark with faint hints
        {45, 234, 0.14f, 0.030f},  // Upper: just slightly lighter
        {0, 222, 0.18f, 0.048f},   // Horizon: faint hints at night
        {-10, 220, 0.15f, 0.020f}, // Below: pitch black
    };

    // Overcast: grey sky during rain/thunder — blended in via rain intensity
    private static final float[][] OVERCAST = {
        {90, 215, 0.15f, 0.55f},   // Desaturated grey-blue above
        {45, 213, 0.12f, 0.57f},   // Grey upper sky
        {0, 210, 0.10f, 0.60f},    // Horizon: grey
        {-10, 210, 0.10f, 0.55f},  // Below: slightly darker grey
    };

    // ── Forward scattering glow (sun direction effect) ──
    // Format per keyframe: {dot, hue, sat, val, intensity}
    // dot=1.0 = looking directly at sun; dot=0 = perpendicular to or away from the sun
    //
    // Built from raw sun dot product clamped at zero.
    //
    // Broad pow(dot, 2.0) lobe — directional spread without
    // requiring pixel-level alignment with the sun billboard.

    // Empty/no-glow stub — used for periods without a sun glow
    private static final float[][] GLOW_NONE = {
        {1.0f,  0,   0.0f,  0.0f, 0.0f},
        {0.0f,  0,   0.0f,  0.0f, 0.0f},
    };

    // Sunrise (morning): warm glow at the sun point, cooling and fading outward.
    private static final float[][] GLOW_SUNRISE = {
        {1.0f, 52,  0.88f, 1.0f,  0.80f},   // Sun point: flame orange
        {0.85f, 42, 0.90f, 1.0f,  0.68f},   // flame → deep orange
        {0.68f, 30, 0.90f, 0.98f, 0.52f},   // deep orange → orange
        {0.48f, 20, 0.86f, 0.92f, 0.34f},   // orange → soft rose
        {0.28f, 8,  0.76f, 0.82f, 0.16f},   // rose → blush
        {0.10f, 358,0.60f, 0.70f, 0.05f},   // mauve periphery
        {0.0f,  0,  0.0f,  0.0f,  0.0f},   // Away: zero
    };

    // Golden hour glow: strong orange at the sun point, rose-crimson toward the edges.
    private static final float[][] GLOW_GOLDEN_HOUR = {
        {1.00f, 52, 0.82f, 1.0f, 0.92f},   // Sun point: flame orange
        {0.90f, 44, 0.92f, 1.0f, 0.84f},   // flame -> orange
        {0.76f, 32, 0.96f, 1.0f, 0.72f},   // orange -> deep orange
        {0.58f, 20, 0.95f, 1.0f, 0.56f},   // deep orange -> red-orange
        {0.38f, 8,  0.90f, 0.96f, 0.36f},  // Rose-red
        {0.18f, 358,0.78f, 0.86f, 0.16f},  // Crimson-rose
        {0.05f, 345,0.60f, 0.74f, 0.05f},  // Faint periphery
        {0.00f, 0,  0.00f, 0.00f, 0.00f},  // Away: zero glow
    };

    // Sunset/Evening: directional glow, orange at the sun shifting to pink-crimson outward.
    private static final float[][] GLOW_SUNSET = {
        {1.0f,  54, 0.76f, 1.0f, 0.97f},   // Sun point: vivid orange
        {0.92f, 46, 0.88f, 1.0f, 0.92f},   // Intense orange
        {0.80f, 34, 0.96f, 1.0f, 0.84f},   // orange -> deep orange
        {0.64f, 20, 0.97f, 1.0f, 0.72f},   // deep orange → red-orange
        {0.48f, 6,  0.94f, 0.98f, 0.58f},  // Warm red
        {0.32f, 354,0.88f, 0.94f, 0.40f},  // Deep pink-red
        {0.16f, 340,0.76f, 0.84f, 0.22f},  // Pink-crimson
        {0.05f, 325,0.56f, 0.72f, 0.06f},  // Barely visible tint
        {0.00f, 0,  0.00f, 0.00f, 0.00f},  // Away: zero glow
    };

    /**
     * Afterglow: peak intensity 0.72, below sunset's 0.97, so the glow weakens as time moves from
     * sunset into afterglow.
     */
    private static final float[][] GLOW_AFTERGLOW = {
        {1.0f,  24, 0.86f, 0.96f, 0.72f},  // Sun direction: bronze-orange
        {0.85f, 14, 0.84f, 0.88f, 0.56f},  // Deep copper
        {0.65f, 4,  0.78f, 0.76f, 0.36f},  // Burnt red
        {0.42f, 352,0.68f, 0.62f, 0.18f},  // Faint crimson
        {0.20f, 338,0.54f, 0.50f, 0.07f},  // Barely visible
        {0.0f,  0,  0.00f, 0.00f, 0.00f},  // Away: zero (blends with sky)
    };

    // ── Time-of-day dimension ──

    /** Time anchors (fraction of full day 0-1), one per entry of TIME_KEYFRAMES.
     *  <p>0 = sunrise, 0.25 = midday, 0.43 = golden hour, 0.5 = sunset,
     *  0.525 = afterglow, 0.62 = blue hour dusk, 0.75 = night,
     *  0.94 = blue hour dawn, 1.0 = sunrise again.</p> */
    private static final float[] TIME_ANCHORS = {0f, 0.25f, 0.43f, 0.5f, 0.525f, 0.62f, 0.75f, 0.94f, 1.0f};

    /**
     * Must stay the same length as TIME_ANCHORS, as must TIME_GLOW_KEYFRAMES. Entry 0 and entry 8
     * are both sunrise, so the colour at sunAngle 1.0 matches the colour at 0 and the wrap has no
     * seam.
     */
    private static final float[][][] TIME_KEYFRAMES = {
        SUNRISE_BASE,   // [0] Sunrise
        MIDDAY,         // [1] Midday
        GOLDEN_HOUR_BASE,   // [2] Golden hour
        SUNSET_BASE,    // [3] Sunset
        AFTERGLOW_BASE, // [4] Afterglow
        BLUE_HOUR_DUSK, // [5] Blue hour (evening)
        NIGHT,          // [6] Night
        BLUE_HOUR_DAWN, // [7] Blue hour (pre-dawn)
        SUNRISE_BASE  // [8] Sunrise (closing the cycle)
    };

    // Glow templates per time anchor (indices match TIME_KEYFRAMES)
    private static final float[][][] TIME_GLOW_KEYFRAMES = {
        GLOW_SUNRISE,             // [0] Sunrise glow
        GLOW_NONE,                // [1] Midday: no glow
        GLOW_GOLDEN_HOUR,         // [2] Golden hour glow
        GLOW_SUNSET,              // [3] Sunset: most saturated glow
        GLOW_AFTERGLOW,           // [4] Afterglow: fading glow
        GLOW_NONE,                // [5] Blue hour: no glow
        GLOW_NONE,                // [6] Night: no glow
        GLOW_NONE,                // [7] Pre-dawn: no glow
        GLOW_SUNRISE                 // [8] Sunrise glow (closing the cycle)
    };

    /**
     * Computes the sky color at a given elevation angle, sun position, and weather.
     *
     * @param sunAngle Current sun angle (0-1) for smooth time transitions
     * @param elevation Elevation angle of the sky point in degrees (-90 to 90)
     * @param isAM true if clock time is AM (timeOfDay < 12000)
     * @param state Full atmosphere state
     * @param rawDot Raw dot product of view direction with sun direction (-1 to 1).
     *               Unclamped — negative values give zero forward scattering.
     * @param rgbOut Output array [r, g, b] in 0-1 range
     */
    public void getColorAtElevation(float sunAngle, float elevation, boolean isAM, AtmosphereState state,
                                    float rawDot, float[] rgbOut) {
        // Step 1: Find the two surrounding time-of-day keyframes and interpolation factor
        sunAngle = ((sunAngle % 1.0f) + 1.0f) % 1.0f;

        int lowerIdx = 0;
        // Starts at length - 2 so lowerIdx is never the last anchor and upperIdx always exists.
        // Example: sunAngle 0.6 gives lowerIdx 4 (0.525) and upperIdx 5 (0.62).
        for (int i = TIME_ANCHORS.length - 2; i >= 0; i--) {
            if (sunAngle >= TIME_ANCHORS[i]) {
                lowerIdx = i;
                break;
            }
        }
        int upperIdx = lowerIdx + 1;

        float range = TIME_ANCHORS[upperIdx] - TIME_ANCHORS[lowerIdx];
        // The range check guards against two equal anchors. Example: (0.6 - 0.525) / 0.095 ≈ 0.79
        // before easing.
        float t = range > 0 ? (sunAngle - TIME_ANCHORS[lowerIdx]) / range : 0;
        // Full smoothstep easing between the two time anchors.
        t = RenderHelper.smoothstep(t);

        // Step 2: Get base gradient color from main keyframes (elevation-only)
        interpolateElevation(TIME_KEYFRAMES[lowerIdx], elevation, scratchHsb1);
        // Each palette has its own elevation rows, so both are sampled at this elevation first and
        // only then blended over time.
        interpolateElevation(TIME_KEYFRAMES[upperIdx], elevation, scratchHsb2);
        RenderHelper.lerpHsb(scratchHsb1, scratchHsb2, t, scratchHsbResult);

        // Apply AM/PM hue shift: +2 in the AM, -2 in the PM.
        if (state.timeOfDay() < 12000) {
            // AM: hue +2
            scratchHsbResult[0] = ((scratchHsbResult[0] + 2) % 360 + 360) % 360;
        } else {
            // PM: hue -2
            scratchHsbResult[0] = ((scratchHsbResult[0] - 2) % 360 + 360) % 360;
        }

        // Step 3: Per-day variation (slight hue/sat shift)
        if (KairosConfig.sky().dailyVariation) {
            // The seed depends only on the day number, so the shift stays fixed for a whole day
            // and changes only at the day boundary.
            long seed = DaySeed.computeSeed(0, state.dayNumber());
            applyDayVariation(seed, scratchHsbResult);
        }

        // Step 4: Weather desaturation — blend toward overcast palette
        if (state.rainIntensity() > 0.05f) {
            // Between 0.05 and 0.1 this call changes nothing, because applyWeatherDesaturation
            // treats 0.1 and below as clear sky.
            applyWeatherDesaturation(state.rainIntensity(), elevation, scratchHsbResult);
        }

        // Step 5: Sky vividness scaling
        applyVividnessScale(KairosConfig.sky().skyVividness, scratchHsbResult);

        // Step 6: Convert to RGB
        scratchHsbResult[0] = ((scratchHsbResult[0] % 360) + 360) % 360;
        // Day variation and vividness above 100 can push saturation out of 0-1. Clamping keeps the
        // HSB to RGB conversion in range.
        scratchHsbResult[1] = RenderHelper.clamp(scratchHsbResult[1], 0, 1);
        scratchHsbResult[2] = RenderHelper.clamp(scratchHsbResult[2], 0, 1);
        RenderHelper.hsbToRgb(scratchHsbResult[0], scratchHsbResult[1], scratchHsbResult[2], scratchBaseRgb);

        // Step 7: Forward scattering glow (quadratic-compressed for directional spread)
        float glowDot = Math.max(0f, rawDot);
        // Squaring lowers the lookup value, and the glow tables are indexed by this squared value.
        // Example: rawDot 0.7 gives 0.49, which on GLOW_SUNSET lands between the 0.64 and 0.48
        // rows.
        float glowDot2 = glowDot * glowDot; // quadratic compression: broader spread
        interpolateGlow(TIME_GLOW_KEYFRAMES[lowerIdx], glowDot2, scratchGlow1);
        interpolateGlow(TIME_GLOW_KEYFRAMES[upperIdx], glowDot2, scratchGlow2);
        // Only the intensity is blended here. The glow colour is built below, and only when the
        // glow is strong enough to show.
        float glowIntensity = RenderHelper.lerp(scratchGlow1[3], scratchGlow2[3], t);

        // Weather dampening: forward-scattering glow fades as rain intensifies.
        if (state.rainIntensity() > 0.1f) {
            // Rain 0.3 gives (0.2 / 0.4) = 0.5, halving the glow. From 0.5 upward the glow is
            // gone.
            float weatherDampen = 1.0f - RenderHelper.clamp((state.rainIntensity() - 0.1f) / 0.4f, 0f, 1f);
            glowIntensity *= weatherDampen;
        }

        // Step 8: Apply glow as warm tint blend
        if (glowIntensity > 0.005f) {
            // Reusing scratchHsb1 and scratchHsb2 works only because the base colour was already
            // converted into scratchBaseRgb. This step must stay after the conversion.
            scratchHsb1[0] = scratchGlow1[0];
            scratchHsb1[1] = scratchGlow1[1];
            scratchHsb1[2] = scratchGlow1[2];
            scratchHsb2[0] = scratchGlow2[0];
            scratchHsb2[1] = scratchGlow2[1];
            scratchHsb2[2] = scratchGlow2[2];
            RenderHelper.lerpHsb(scratchHsb1, scratchHsb2, t, scratchHsbA);
            RenderHelper.hsbToRgb(scratchHsbA[0], scratchHsbA[1], scratchHsbA[2], scratchGlowRgb);
            // The glow is mixed in RGB, with the glow intensity as the blend weight.
            rgbOut[0] = RenderHelper.lerp(scratchBaseRgb[0], scratchGlowRgb[0], glowIntensity);
            rgbOut[1] = RenderHelper.lerp(scratchBaseRgb[1], scratchGlowRgb[1], glowIntensity);
            rgbOut[2] = RenderHelper.lerp(scratchBaseRgb[2], scratchGlowRgb[2], glowIntensity);
        } else {
            rgbOut[0] = scratchBaseRgb[0];
            rgbOut[1] = scratchBaseRgb[1];
            rgbOut[2] = scratchBaseRgb[2];
        }
    }

    /**
     * Interpolates the gradient palette based on elevation.
     */
    private void interpolateElevation(float[][] keyframes, float elevation, float[] hsbOut) {
        // Rows must be ordered from the highest elevation down. Elevations outside the table take
        // the colour of the nearest end row.
        if (elevation >= keyframes[0][0]) {
            hsbOut[0] = keyframes[0][1];
            hsbOut[1] = keyframes[0][2];
            hsbOut[2] = keyframes[0][3];
            return;
        }
        int lastIdx = keyframes.length - 1;
        if (elevation <= keyframes[lastIdx][0]) {
            hsbOut[0] = keyframes[lastIdx][1];
            hsbOut[1] = keyframes[lastIdx][2];
            hsbOut[2] = keyframes[lastIdx][3];
            return;
        }
        for (int i = 0; i < lastIdx; i++) {
            float upper = keyframes[i][0];
            float lower = keyframes[i + 1][0];
            if (elevation <= upper && elevation >= lower) {
                float r = upper - lower;
                // tv is 0 at the upper row and 1 at the lower row. Example: MIDDAY at 45 degrees
                // lies between 60 and 30, giving tv 0.5.
                float tv = r > 0 ? (upper - elevation) / r : 0;
                tv = RenderHelper.smoothstep(tv);
                scratchHsbA[0] = keyframes[i][1]; scratchHsbA[1] = keyframes[i][2]; scratchHsbA[2] = keyframes[i][3];
                scratchHsbB[0] = keyframes[i + 1][1]; scratchHsbB[1] = keyframes[i + 1][2]; scratchHsbB[2] = keyframes[i + 1][3];
                RenderHelper.lerpHsb(scratchHsbA, scratchHsbB, tv, hsbOut);
                return;
            }
        }
        // Reached only when every comparison fails, as with a NaN elevation, which then gets the
        // top row's colour.
        hsbOut[0] = keyframes[0][1]; hsbOut[1] = keyframes[0][2]; hsbOut[2] = keyframes[0][3];
    }

    /**
     * Interpolates glow intensity template for the forward scattering effect.
     * Returns HSB color + intensity (0-1.0) via the 4-element glowOut array.
     */
    private void interpolateGlow(float[][] keyframes, float dotValue, float[] glowOut) {
        // Hue interpolation between adjacent keyframes uses a shortest-path wrap guard
        // (hue 354 -> 6 lerps through 0, not through the full 348 degree range).

        if (dotValue >= keyframes[0][0]) {
            glowOut[0] = keyframes[0][1]; glowOut[1] = keyframes[0][2];
            glowOut[2] = keyframes[0][3]; glowOut[3] = keyframes[0][4];
            return;
        }
        int last = keyframes.length - 1;
        // Rows must be ordered by descending dot, ending at 0.
        if (dotValue <= keyframes[last][0]) {
            glowOut[0] = keyframes[last][1]; glowOut[1] = keyframes[last][2];
            glowOut[2] = keyframes[last][3]; glowOut[3] = keyframes[last][4];
            return;
        }
        for (int i = 0; i < last; i++) {
            float upper = keyframes[i][0];
            float lower = keyframes[i + 1][0];
            if (dotValue <= upper && dotValue >= lower) {
                float r = upper - lower;
                float tv = r > 0 ? (upper - dotValue) / r : 0;
                tv = RenderHelper.smoothstep(tv);
                // shortest-path hue lerp with wrap guard
                float hA = keyframes[i][1];
                float hB = keyframes[i + 1][1];
                float hDiff = hB - hA;
                // Example: hue 354 to 6 gives a difference of -348, so hB becomes 366. At tv 0.5
                // the lerp gives 360, which wraps to 0.
                if (hDiff > 180) hA += 360;
                else if (hDiff < -180) hB += 360;
                glowOut[0] = ((RenderHelper.lerp(hA, hB, tv) % 360) + 360) % 360;
                glowOut[1] = RenderHelper.lerp(keyframes[i][2], keyframes[i + 1][2], tv);
                glowOut[2] = RenderHelper.lerp(keyframes[i][3], keyframes[i + 1][3], tv);
                glowOut[3] = RenderHelper.lerp(keyframes[i][4], keyframes[i + 1][4], tv);
                return;
            }
        }
        // A NaN dot fails every comparison and ends here with zero glow. Math.max passes NaN
        // through, so a NaN rawDot also lands here.
        glowOut[0] = 0; glowOut[1] = 0; glowOut[2] = 0; glowOut[3] = 0;
    }

    /**
     * Applies per-day color variation from the DaySeed.
     * Exceptional days get stronger, always positive shifts.
     */
    public void applyDayVariation(long daySeed, float[] hsbInOut) {
        float hueShift = DaySeed.variation(daySeed, 0, 8f); // +/-8 degrees
        float satBoost = DaySeed.variation(daySeed, 1, 0.1f); // +/-10%

        // Exceptional days: shifts are made positive and amplified by 1.5x.
        if (DaySeed.isExceptionalDay(daySeed)) {
            // A shift of -6 becomes +9, so exceptional days shift hue and saturation only upward
            // and by more.
            hueShift = Math.abs(hueShift) * 1.5f;
            satBoost = Math.abs(satBoost) * 1.5f;
        }

        hsbInOut[0] = ((hsbInOut[0] + hueShift) % 360 + 360) % 360;
        // Only hue and saturation vary by day. Brightness is left as the palette gives it.
        hsbInOut[1] = RenderHelper.clamp(hsbInOut[1] + satBoost, 0, 1);
    }

    /**
     * Blends sky toward overcast grey palette based on rain intensity.
     * At intensity 0.8 and above the sky is fully grey/overcast.
     * At or below 0.1 the sky is unchanged.
     */
    public void applyWeatherDesaturation(float rainIntensity, float elevation, float[] hsbInOut) {
        // Three-bracket fade. 0-0.1 = clean sky (zero desat), 0.1-0.8 = ramp in, 0.8+ = full overcast
        float desatFactor;
        if (rainIntensity <= 0.1f) {
            desatFactor = 0f;
        } else if (rainIntensity >= 0.8f) {
            desatFactor = 1f;
        } else {
            // Rain 0.45 gives (0.35 / 0.7) = 0.5, squared to 0.25. At 0.8 the ramp reaches exactly
            // 1, matching the branch above.
            desatFactor = (rainIntensity - 0.1f) / 0.7f;
            // quadratic ramp: gentle at light rain, still fully overcast by 0.8
            desatFactor = desatFactor * desatFactor;
        }

        // A clear sky returns here, before the overcast lookup is done.
        if (desatFactor <= 0f) return;

        // Get overcast palette color at this elevation
        interpolateElevation(OVERCAST, elevation, scratchHsbA);

        // Lerp between current sky color and overcast. The hue takes the shorter arc, so a red
        // horizon greys through magenta rather than through green.
        RenderHelper.lerpHsb(hsbInOut, scratchHsbA, desatFactor, hsbInOut);
    }

    /**
     * Scales sky color saturation by the vividness config setting.
     * At 0 all colors become fully desaturated (grey at same brightness).
     * At 100 all colors keep their original saturation.
     *
     * @param vividness 0-100 vividness value from config
     * @param hsbInOut  HSB float array [hue, sat, val] to scale saturation of
     */
    public void applyVividnessScale(int vividness, float[] hsbInOut) {
        // Vividness 50 halves the saturation. Values above 100 raise it, and the clamp in
        // getColorAtElevation limits the result to 1.
        hsbInOut[1] *= vividness / 100f;
    }

    /**
     * Returns the shared static table itself, so writes through it change the overcast palette for
     * every instance.
     */
    float[][] getOvercastKeyframes() {
        return OVERCAST;
    }
}
