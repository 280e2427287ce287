package dev.kairos.mod.sky;

import dev.kairos.mod.config.KairosConfig;
import dev.kairos.mod.core.AtmosphereState;
import dev.kairos.mod.core.DaySeed;
import dev.kairos.mod.core.RenderHelper;

/**
 * Blends a time-of-day haze color into sky vertices near the horizon.
 *
 * The haze intensity varies across days using DaySeed, so the sky looks
 * slightly different from one day to the next.
 */
public class HorizonHaze {

    /**
     * Per-phase haze values.
     * Array layout: [0] hazeAmount (0-1), [1] hazeHue, [2] hazeSaturation, [3] hazeBrightness
     */
    private static final float[] HAZE_MIDDAY = {0.15f, 40f, 0.15f, 0.9f};
    private static final float[] HAZE_GOLDEN_HOUR = {0.60f, 30f, 0.50f, 0.85f};
    private static final float[] HAZE_BLUE_HOUR = {0.25f, 260f, 0.40f, 0.40f};
    private static final float[] HAZE_NIGHT = {0.0f, 0f, 0f, 0f};
    /**
     * Enhanced tables apply only when horizonHaze is on and shaders are off or
     * forceEnableHorizonHaze is set.
     */
    private static final float[] HAZE_EVENING_ENHANCED = {0.85f, 28f, 0.65f, 0.9f};
    private static final float[] HAZE_DAWN_ENHANCED = {0.7f, 320f, 0.35f, 0.8f};

    // Current interpolated haze parameters
    private final float[] currentHaze = new float[4];

    // Reusable scratch for HSB conversion
    private final float[] scratchRgb = new float[3];

    // Daily variation: hash-based haze amount multiplier
    private float dailyHazeIntensity = 1.0f;
    /**
     * Starts at -1 so the first update computes the daily intensity for any non-negative
     * dayNumber.
     */
    private long lastDayNumber = -1;

    // Weather suppression: rain removes most of the haze
    private float weatherSuppression = 1.0f;

    /**
     * Updates the current haze parameters from the atmosphere state.
     */
    public void updateState(AtmosphereState state) {
        AtmosphereState.DayPhase phase = state.dayPhase();
        float progress = state.dayPhaseProgress();

        // Daily variation using DaySeed (0.6-1.0 range)
        if (state.dayNumber() != lastDayNumber) {
            lastDayNumber = state.dayNumber();
            long daySeed = DaySeed.computeSeed(0L, state.dayNumber());
            // Recomputed only when the day changes. The clamp keeps the result within 0.6-1.0
            // whatever variation returns, e.g. 0.8 + 0.15 = 0.95.
            dailyHazeIntensity = 0.8f + DaySeed.variation(daySeed, 10, 0.2f);
            dailyHazeIntensity = RenderHelper.clamp(dailyHazeIntensity, 0.6f, 1.0f);
        }

        // Linear in rain: no rain keeps full haze, 1.0 leaves 0.1 and 0.5 leaves 0.55.
        weatherSuppression = 1.0f - state.rainIntensity() * 0.9f;

        boolean enhancementActive = KairosConfig.sky().horizonHaze
            && (!state.shadersActive() || KairosConfig.foundation().forceEnableHorizonHaze);

        // Phase interpolation
        switch (phase) {
            // Daytime phases hold the midday values; t = 0 just copies HAZE_MIDDAY.
            case MIDDAY, MORNING, AFTERNOON:
                lerpHaze(HAZE_MIDDAY, HAZE_MIDDAY, 0f, currentHaze);
                break;
            // Daily and weather scaling apply only on the enhanced paths. The plain transitions
            // ignore rain and the day seed.
            case GOLDEN_HOUR_AM:
                if (enhancementActive) {
                    lerpHaze(HAZE_DAWN_ENHANCED, HAZE_MIDDAY, progress, currentHaze);
                    currentHaze[0] *= dailyHazeIntensity * weatherSuppression;
                } else {
                    lerpHaze(HAZE_GOLDEN_HOUR, HAZE_MIDDAY, progress, currentHaze);
                }
                break;
            case GOLDEN_HOUR_PM:
                if (enhancementActive) {
                    lerpHaze(HAZE_MIDDAY, HAZE_EVENING_ENHANCED, progress, currentHaze);
                    currentHaze[0] *= dailyHazeIntensity * weatherSuppression;
                } else {
                    lerpHaze(HAZE_MIDDAY, HAZE_GOLDEN_HOUR, progress, currentHaze);
                }
                break;
            case SUNSET:
                if (enhancementActive) {
                    lerpHaze(HAZE_EVENING_ENHANCED, HAZE_BLUE_HOUR, progress, currentHaze);
                    currentHaze[0] *= dailyHazeIntensity * weatherSuppression;
                } else {
                    lerpHaze(HAZE_GOLDEN_HOUR, HAZE_BLUE_HOUR, progress, currentHaze);
                }
                break;
            case BLUE_HOUR_DUSK:
                lerpHaze(HAZE_BLUE_HOUR, HAZE_NIGHT, progress, currentHaze);
                break;
            case NIGHT:
                // Night zeroes the haze amount, so applyToVertexColor returns early.
                lerpHaze(HAZE_NIGHT, HAZE_NIGHT, 0f, currentHaze);
                break;
            case BLUE_HOUR_DAWN:
                lerpHaze(HAZE_NIGHT, HAZE_BLUE_HOUR, progress, currentHaze);
                break;
            case PRE_SUNRISE:
                if (enhancementActive) {
                    lerpHaze(HAZE_BLUE_HOUR, HAZE_DAWN_ENHANCED, progress, currentHaze);
                    currentHaze[0] *= dailyHazeIntensity * weatherSuppression;
                } else {
                    lerpHaze(HAZE_BLUE_HOUR, HAZE_GOLDEN_HOUR, progress, currentHaze);
                }
                break;
        }
    }

    /**
     * Applies haze blend to the sky vertex color at a given elevation.
     * The effect is strongest at the horizon and fades out toward the zenith.
     */
    public void applyToVertexColor(float elevation, float[] rgbInOut) {
        float opacity = currentHaze[0];
        // Near-zero haze skips the HSB conversion entirely.
        if (opacity <= 0.005f) return;

        // Elevation is in degrees and clamped, so negative values count as the horizon and 90 or
        // above as the zenith.
        float t = RenderHelper.clamp(elevation / 90f, 0f, 1f);
        float blendFactor = 1f - RenderHelper.smoothstep(t);
        float effectiveAlpha = opacity * blendFactor;

        if (effectiveAlpha <= 0f) return;

        RenderHelper.hsbToRgb(currentHaze[1], currentHaze[2], currentHaze[3], scratchRgb);
        rgbInOut[0] = RenderHelper.lerp(rgbInOut[0], scratchRgb[0], effectiveAlpha);
        rgbInOut[1] = RenderHelper.lerp(rgbInOut[1], scratchRgb[1], effectiveAlpha);
        rgbInOut[2] = RenderHelper.lerp(rgbInOut[2], scratchRgb[2], effectiveAlpha);
    }

    private static void lerpHaze(float[] a, float[] b, float t, float[] out) {
        out[0] = RenderHelper.lerp(a[0], b[0], t);
        // Interpolate hue along the shortest path around the color wheel
        float hueA = a[1];
        float hueB = b[1];
        float hueDiff = hueB - hueA;
        // Example: going from 30 to 320 differs by 290, so 30 becomes 390 and the lerp runs 390 to
        // 320 through 0/360 rather than across 180. The double modulo maps the result back into
        // 0-360.
        if (hueDiff >  180f) hueA += 360f;
        else if (hueDiff < -180f) hueB += 360f;
        out[1] = (RenderHelper.lerp(hueA, hueB, t) % 360f + 360f) % 360f;
        out[2] = RenderHelper.lerp(a[2], b[2], t);
        out[3] = RenderHelper.lerp(a[3], b[3], t);
    }
}
