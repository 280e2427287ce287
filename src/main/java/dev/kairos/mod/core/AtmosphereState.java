/*
 * Immutable snapshot of one tick's sky conditions, together with the table of named day phases and
 * the helpers that place a time of day within them.
 */
package dev.kairos.mod.core;

public record AtmosphereState(
        float sunAngle,
        float timeOfDay,
        float rainIntensity,
        float thunderIntensity,
        float biomeTemperature,
        float biomeHumidity,
        int moonPhase,
        long dayNumber,
        boolean shadersActive,
        DayPhase dayPhase,
        float dayPhaseProgress
) {
    /**
     * The ranges are half-open and run end to end from 0 up to 24000, so every time in that span
     * lies in exactly one phase.
     */
    public enum DayPhase {
        GOLDEN_HOUR_AM(0, 2400),
        MORNING(2400, 4800),
        MIDDAY(4800, 7200),
        AFTERNOON(7200, 9600),
        GOLDEN_HOUR_PM(9600, 12000),
        SUNSET(12000, 12800),
        BLUE_HOUR_DUSK(12800, 14000),
        NIGHT(14000, 22000),
        BLUE_HOUR_DAWN(22000, 23200),
        PRE_SUNRISE(23200, 24000);

        public final int startTick;
        public final int endTick;

        DayPhase(int startTick, int endTick) {
            this.startTick = startTick;
            this.endTick = endTick;
        }

        public int duration() {
            return endTick - startTick;
        }
    }

    /**
     * Wraps the time into 0..24000, negative values included, then returns the first phase whose
     * range holds it; a NaN time matches no phase and gets GOLDEN_HOUR_AM.
     */
    public static DayPhase computePhase(float timeOfDay) {
        float t = timeOfDay % 24000;
        if (t < 0) t += 24000;
        for (DayPhase phase : DayPhase.values()) {
            if (t >= phase.startTick && t < phase.endTick) return phase;
        }
        return DayPhase.GOLDEN_HOUR_AM;
    }

    public static float computeProgress(DayPhase phase, float timeOfDay) {
        float t = timeOfDay % 24000;
        if (t < 0) t += 24000;
        float elapsed = t - phase.startTick;
        float duration = phase.endTick - phase.startTick;
        if (duration <= 0) return 0;
        // Progress is the elapsed share of the phase: MORNING at 3600 gives 1200 / 2400 = 0.5. A
        // time outside the phase is clamped to 0 or 1.
        return Math.max(0, Math.min(1, elapsed / duration));
    }

    public static AtmosphereState empty() {
        // Time 6000 lies in MIDDAY at progress (6000 - 4800) / 2400 = 0.5, which matches the
        // stored phase and progress.
        return new AtmosphereState(0.25f, 6000, 0, 0, 0.5f, 0.5f, 0, 0, false, DayPhase.MIDDAY, 0.5f);
    }
}
