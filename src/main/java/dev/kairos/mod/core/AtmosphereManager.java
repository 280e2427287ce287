/*
 * Samples the world once per client tick into an immutable AtmosphereState and passes that
 * snapshot to the sky subsystems it owns. tick moves the current snapshot into previousState
 * before building the new one. interpolate blends those two snapshots by the partial tick, so
 * rendering between ticks sees smooth time, sun angle and weather. The getters hand out single
 * subsystem instances, so callers share their state with the tick loop; the moon enhancer is
 * exposed here but not ticked.
 */
package dev.kairos.mod.core;

import dev.kairos.mod.compat.IrisCompat;
import dev.kairos.mod.sky.MilkyWayRenderer;
import dev.kairos.mod.sky.MoonEnhancer;
import dev.kairos.mod.sky.ShootingStarSystem;
import dev.kairos.mod.sky.SkyColorSystem;
import dev.kairos.mod.sky.StarRenderer;
import dev.kairos.mod.sky.SunRenderer;

import net.minecraft.class_12206;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_746;

public class AtmosphereManager {
    /**
     * Both snapshots start as the midday defaults from AtmosphereState.empty, so getState and
     * interpolate return usable values before the first world tick.
     */
    private AtmosphereState currentState = AtmosphereState.empty();
    private AtmosphereState previousState = AtmosphereState.empty();

    private final SkyColorSystem skyColorSystem = new SkyColorSystem();
    private final SunRenderer sunRenderer = new SunRenderer();
    private final StarRenderer starRenderer = new StarRenderer();
    private final MilkyWayRenderer milkyWayRenderer = new MilkyWayRenderer();
    private final ShootingStarSystem shootingStarSystem = new ShootingStarSystem();
    private final MoonEnhancer moonEnhancer = new MoonEnhancer();

    public SkyColorSystem getSkyColorSystem() { return skyColorSystem; }
    public SunRenderer getSunRenderer() { return sunRenderer; }
    public StarRenderer getStarRenderer() { return starRenderer; }
    public MilkyWayRenderer getMilkyWayRenderer() { return milkyWayRenderer; }
    public ShootingStarSystem getShootingStarSystem() { return shootingStarSystem; }
    public MoonEnhancer getMoonEnhancer() { return moonEnhancer; }

    public void tick(class_310 client) {
        class_638 level = client.field_1687;
        // Without a level or a player nothing is sampled, and both snapshots keep their last
        // values.
        if (level == null) return;
        class_746 player = client.field_1724;
        if (player == null) return;

        IrisCompat.tick();
        // This shift happens before the new snapshot is built, so interpolate blends the two most
        // recent ticks.
        previousState = currentState;

        long dayTime = level.method_8532();
        // The day time is split into a position within a 24000-tick day and a day count. For
        // example, 50000 gives timeOfDay 2000, dayNumber 2 and moonPhase 2.
        float timeOfDay = dayTime % 24000;
        long dayNumber = dayTime / 24000;

        class_4184 camera = client.field_1773.method_19418();
        float sunAngle;
        if (camera != null) {
            // The camera's reading is divided by 360 to give a fraction of a turn, the same unit
            // as the fallback below, which uses the plain fraction of the day.
            float sunAngleDeg = camera.method_75756().method_75689(class_12206.field_64340, 1.0f);
            sunAngle = sunAngleDeg / 360.0f;
        } else {
            sunAngle = (dayTime % 24000L) / 24000.0f;
        }

        float rainIntensity = level.method_8430(1.0f);
        float thunderIntensity = level.method_8478(1.0f);

        class_2338 playerPos = player.method_24515();
        class_1959 biome = level.method_23753(playerPos).comp_349();
        float biomeTemperature = biome.method_8712();
        float biomeHumidity = 0.5f; // fixed value, not read from the biome
        // Steps through eight values, advancing by one each day.
        int moonPhase = (int) (dayNumber % 8);

        boolean shadersActive = IrisCompat.areShadersActive();

        AtmosphereState.DayPhase dayPhase = AtmosphereState.computePhase(timeOfDay);
        float dayPhaseProgress = AtmosphereState.computeProgress(dayPhase, timeOfDay);

        currentState = new AtmosphereState(
                sunAngle, timeOfDay, rainIntensity, thunderIntensity,
                biomeTemperature, biomeHumidity, moonPhase, dayNumber,
                shadersActive, dayPhase, dayPhaseProgress
        );

        skyColorSystem.tick(currentState);
        sunRenderer.tick(currentState);
        starRenderer.tick(currentState);
        milkyWayRenderer.tick(currentState);
        shootingStarSystem.tick(currentState);
    }

    public AtmosphereState getState() { return currentState; }

    /**
     * Rebuilds a snapshot between previousState and currentState for a partial tick: tickDelta 0
     * gives the previous values and 1 the current ones. Moon phase, day number and the shader flag
     * are taken from the current snapshot, not blended.
     */
    public AtmosphereState interpolate(float tickDelta) {
        if (previousState == null || currentState == null) return currentState != null ? currentState : AtmosphereState.empty();
        // The angle is in turns, so the step between ticks takes the short way around: across the
        // wrap from near one turn to near zero it moves on a little rather than back half a turn.
        // At tickDelta 1 the result may then be a whole turn from the current one: the same angle.
        float sunAngle = previousState.sunAngle() + (float) Math.IEEEremainder(
                currentState.sunAngle() - previousState.sunAngle(), 1.0) * tickDelta;
        float timeOfDay = lerpTime(previousState.timeOfDay(), currentState.timeOfDay(), tickDelta);
        float rainIntensity = lerp(previousState.rainIntensity(), currentState.rainIntensity(), tickDelta);
        float thunderIntensity = lerp(previousState.thunderIntensity(), currentState.thunderIntensity(), tickDelta);
        float biomeTemperature = lerp(previousState.biomeTemperature(), currentState.biomeTemperature(), tickDelta);
        float biomeHumidity = lerp(previousState.biomeHumidity(), currentState.biomeHumidity(), tickDelta);
        int moonPhase = currentState.moonPhase();
        long dayNumber = currentState.dayNumber();
        boolean shadersActive = currentState.shadersActive();

        // The phase and its progress are recomputed from the blended time so that they agree with
        // it.
        AtmosphereState.DayPhase dayPhase = AtmosphereState.computePhase(timeOfDay);
        float dayPhaseProgress = AtmosphereState.computeProgress(dayPhase, timeOfDay);

        return new AtmosphereState(
                sunAngle, timeOfDay, rainIntensity, thunderIntensity,
                biomeTemperature, biomeHumidity, moonPhase, dayNumber,
                shadersActive, dayPhase, dayPhaseProgress
        );
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Blends two times of day the shorter way around the 24000-tick day: when they are more than
     * half a day apart, the smaller one is raised by a day. For a = 23900, b = 100 and t = 0.5, b
     * becomes 24100, the blend is 24000, and the modulo wraps it to 0.
     */
    private static float lerpTime(float a, float b, float t) {
        float diff = b - a;
        if (diff > 12000.0f) a += 24000.0f;
        else if (diff < -12000.0f) b += 24000.0f;
        float result = a + (b - a) * t;
        return result % 24000.0f;
    }
}
