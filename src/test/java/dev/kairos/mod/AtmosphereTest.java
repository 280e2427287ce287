/*
 * Covers the atmosphere state that KairosMod.atmosphereManager builds from the test world each
 * tick, the interpolation of that state across midnight, the tiling of the day into phases, the
 * per-day seeded variation and the hue handling of the HSB helpers. The world tests first join a
 * world through TestGame and advance ticks, then read the manager's state. The remaining tests
 * call the static helpers directly.
 */
package dev.kairos.mod;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.kairos.mod.core.AtmosphereState;
import dev.kairos.mod.core.AtmosphereState.DayPhase;
import dev.kairos.mod.core.DaySeed;
import dev.kairos.mod.core.RenderHelper;

import net.minecraft.class_638;

import org.junit.jupiter.api.Test;

class AtmosphereTest {

    @Test
    void eachTickBuildsTheStateFromTheWorld() {
        class_638 world = TestGame.join(30000, 0.3f, "desert");
        world.thunder = 0.2f;
        // Stepping the clock back one tick lets the single tick below bring it to 30000 again, so
        // the state read next is the one that tick built: 30000 - 24000 gives time of day 6000 on
        // day 1.
        world.time--;
        TestGame.tick(1);

        AtmosphereState state = KairosMod.atmosphereManager.getState();
        assertEquals(6000f, state.timeOfDay());
        assertEquals(1, state.dayNumber());
        assertEquals(DayPhase.MIDDAY, state.dayPhase());
        assertEquals(0.5f, state.dayPhaseProgress());
        assertEquals(0.3f, state.rainIntensity());
        assertEquals(0.2f, state.thunderIntensity());
        // The desert's temperature is read through from the joined biome.
        assertEquals(2.0f, state.biomeTemperature());
        assertEquals(1, state.moonPhase());

        // Day 13 gives moon phase 5, which is 13 mod 8, just as day 1 gave phase 1.
        TestGame.join(24000 * 13 + 100, 0f, "plains");
        assertEquals(5, KairosMod.atmosphereManager.getState().moonPhase());
    }

    @Test
    void interpolationTakesTheShortWayAcrossMidnight() {
        TestGame.join(23999, 0f, "plains");
        // This tick wraps the clock from 23999 to 0. Halfway must read 23999.5, not the 11999.5
        // that a plain lerp of 23999 and 0 would give, and at the full step it lands on 0.
        TestGame.tick(1);
        AtmosphereState half = KairosMod.atmosphereManager.interpolate(0.5f);
        assertEquals(23999.5f, half.timeOfDay(), 0.01f);
        assertEquals(DayPhase.PRE_SUNRISE, half.dayPhase());
        assertEquals(0f, KairosMod.atmosphereManager.interpolate(1f).timeOfDay());
    }

    @Test
    void dayPhasesTileTheDayAndNegativeTimesWrap() {
        // Starting from GOLDEN_HOUR_AM, each tick either keeps the phase or moves to the next
        // ordinal. A change may only happen on the new phase's startTick, so no phase is skipped
        // and none starts off its mark.
        DayPhase previous = DayPhase.GOLDEN_HOUR_AM;
        for (int time = 0; time < 24000; time++) {
            DayPhase phase = AtmosphereState.computePhase(time);
            assertTrue(phase == previous || phase.ordinal() == previous.ordinal() + 1, "at " + time);
            assertEquals(time, phase == previous ? time : phase.startTick);
            previous = phase;
        }
        assertEquals(DayPhase.PRE_SUNRISE, previous);
        // -100 wraps to 23900 and -24000 + 3600 wraps to 3600, so negative times land in the same
        // phases as their positive equivalents.
        assertEquals(DayPhase.PRE_SUNRISE, AtmosphereState.computePhase(-100));
        assertEquals(DayPhase.MORNING, AtmosphereState.computePhase(-24000 + 3600));
        assertEquals(0.5f, AtmosphereState.computeProgress(DayPhase.MORNING, 3600));
        assertEquals(1f, AtmosphereState.computeProgress(DayPhase.MORNING, 6000));
    }

    @Test
    void daySeedIsStableBoundedAndIndependentPerParameter() {
        // The same world and day give the same seed, and the next day gives a different one.
        assertEquals(DaySeed.computeSeed(42, 7), DaySeed.computeSeed(42, 7));
        assertNotEquals(DaySeed.computeSeed(42, 7), DaySeed.computeSeed(42, 8));
        int exceptional = 0;
        int sameSign = 0;
        for (long day = 0; day < 2000; day++) {
            long seed = DaySeed.computeSeed(42, day);
            float hue = DaySeed.variation(seed, 0, 8f);
            float saturation = DaySeed.variation(seed, 1, 8f);
            assertTrue(Math.abs(hue) <= 8f && Math.abs(saturation) <= 8f);
            if (Math.signum(hue) == Math.signum(saturation)) sameSign++;
            if (DaySeed.isExceptionalDay(seed)) exceptional++;
        }
        // With 2000 days, independent signs would agree about 1000 times, and the 850 to 1150
        // window allows for chance. A one-in-20 rate gives about 100 exceptional days, checked
        // between 60 and 140.
        assertTrue(sameSign > 850 && sameSign < 1150, "parameters vary independently: " + sameSign);
        assertTrue(exceptional > 60 && exceptional < 140, "about one day in 20: " + exceptional);
    }

    @Test
    void hueWrapsInConversionAndTakesTheShortArcInBlends() {
        float[] expected = new float[3];
        float[] actual = new float[3];
        // -30 and 330 are the same hue, as are 390 and 30, and 360 is red again at full saturation
        // and brightness.
        RenderHelper.hsbToRgb(330f, 1f, 1f, expected);
        RenderHelper.hsbToRgb(-30f, 1f, 1f, actual);
        assertArrayEquals(expected, actual, 1e-5f);
        RenderHelper.hsbToRgb(30f, 0.5f, 0.8f, expected);
        RenderHelper.hsbToRgb(390f, 0.5f, 0.8f, actual);
        assertArrayEquals(expected, actual, 1e-5f);
        RenderHelper.hsbToRgb(360f, 1f, 1f, actual);
        assertArrayEquals(new float[] {1f, 0f, 0f}, actual, 1e-5f);

        float[] blend = new float[3];
        // 350 to 10 is 20 degrees through 0, so the midpoint hue is 0 rather than 180, while
        // saturation and brightness blend linearly to 0.5. Going back from 10 to 350 at a quarter
        // gives 10 - 20 * 0.25 = 5.
        RenderHelper.lerpHsb(new float[] {350f, 0f, 0f}, new float[] {10f, 1f, 1f}, 0.5f, blend);
        assertArrayEquals(new float[] {0f, 0.5f, 0.5f}, blend, 1e-4f);
        RenderHelper.lerpHsb(new float[] {10f, 0f, 0f}, new float[] {350f, 0f, 0f}, 0.25f, blend);
        assertEquals(5f, blend[0], 1e-4f);
    }
}
