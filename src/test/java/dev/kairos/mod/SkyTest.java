/*
 * Renders frames in the test game and inspects the draw log: which passes appear, their pipelines,
 * vertex counts, uniforms and order among the vanilla passes. The tests cover the sky dome, sun
 * and moon glow, stars, the Milky Way, shooting stars and the depth reported for cloud pipelines.
 * frame returns the draws of one frame in order. drawn keeps the draws whose label starts with the
 * given text, and labels lists the labels in draw order.
 */
package dev.kairos.mod;

import static dev.kairos.mod.TestGame.drawn;
import static dev.kairos.mod.TestGame.frame;
import static dev.kairos.mod.TestGame.join;
import static dev.kairos.mod.TestGame.labels;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.DrawLog;
import com.mojang.blaze3d.systems.DrawLog.Draw;

import dev.kairos.mod.config.KairosConfig;
import dev.kairos.mod.core.DaySeed;
import dev.kairos.mod.sky.KairosNightPipeline;

import java.util.List;
import java.util.Map;

import net.minecraft.class_10799;
import net.minecraft.class_10860;
import net.minecraft.class_2960;
import net.minecraft.class_638;

import org.joml.Vector3f;
import org.joml.Vector4f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SkyTest {

    @BeforeEach
    void defaults() {
        TestGame.defaults();
    }

    /**
     * Matches whole labels, unlike drawn, which also matches the start of a label.
     */
    private static long count(List<String> labels, String label) {
        return labels.stream().filter(label::equals).count();
    }

    @Test
    void skyDomeReplacesTheVanillaSkyByDayAndByNight() {
        // Vividness 60 shows up as the colour's w of 0.6, and the rain of 0.2 joined below shows
        // up as its z.
        KairosConfig.sky().skyVividness = 60;
        for (long time : new long[] {6000, 18000}) {
            join(time, 0.2f, "desert");
            // The sky is drawn before the celestial pass that captures the sun's direction, so the
            // second frame is the one that carries this frame's direction.
            frame();
            List<Draw> draws = frame();
            List<Draw> sky = drawn(draws, "KairosSky");
            assertEquals(1, sky.size());
            assertEquals("kairos:pipeline/sky", sky.get(0).pipeline());
            assertEquals(27648, sky.get(0).vertexCount());

            // x and y carry the sun's direction. At 6000 the angle is 6000 / 24000 * 360 - 90 = 0,
            // giving (0, 1), and at 18000 it is 180, giving (0, -1).
            double angle = Math.toRadians(time % 24000 / 24000.0 * 360 - 90);
            Vector4f colour = sky.get(0).transforms().colorModulator();
            assertEquals(-Math.sin(angle), colour.x, 1e-4);
            assertEquals(Math.cos(angle), colour.y, 1e-4);
            assertEquals(0.2f, colour.z);
            assertEquals(0.6f, colour.w);
            Vector3f tint = sky.get(0).transforms().modelOffset();
            // The desert carries this tint in the model offset, while plains below has none.
            assertTrue(tint.equals(new Vector3f(0.1f, 0.05f, -0.12f), 1e-5f), "desert tint " + tint);
            assertFalse(labels(draws).stream().anyMatch(label -> label.startsWith("vanilla sky")
                    || label.equals("vanilla dark disc") || label.equals("vanilla sunrise overlay")));
        }
        join(6000, 0f, "plains");
        assertEquals(new Vector3f(), drawn(frame(), "KairosSky").get(0).transforms().modelOffset());
    }

    @Test
    void vanillaSkyStaysWhenTheSkyIsTurnedOff() {
        KairosConfig.sky().enabled = false;
        join(12500, 0f, "plains");
        List<String> labels = labels(frame());
        assertTrue(labels.containsAll(List.of("vanilla sky", "vanilla dark disc", "vanilla sunrise overlay")));
        assertFalse(labels.contains("KairosSky"));
    }

    @Test
    void sunGlowGoesUnderTheVanillaSunAndTheHotCoreOverIt() {
        join(3000, 0f, "plains");
        List<String> labels = labels(frame());
        int sun = labels.indexOf("vanilla sun");
        int moon = labels.indexOf("vanilla moon");
        // At tick 3000, five sun draws come before the vanilla sun and two come between it and the
        // moon.
        assertEquals(5, count(labels.subList(0, sun), "SunRenderer"), "sky brightening and corona");
        assertEquals(2, count(labels.subList(sun, moon), "SunRenderer"), "hot core");

        // Under rain of 0.8, one draw before the vanilla sun replaces the five. With enhancedSun
        // off, the vanilla sun stays and no sun draws remain.
        join(3000, 0.8f, "plains");
        labels = labels(frame());
        sun = labels.indexOf("vanilla sun");
        assertEquals(1, count(labels.subList(0, sun), "SunRenderer"), "overcast fan in place of the corona");

        KairosConfig.sky().enhancedSun = false;
        TestGame.tick(1);
        labels = labels(frame());
        assertTrue(labels.contains("vanilla sun"));
        assertEquals(0, count(labels, "SunRenderer"));
    }

    @Test
    void moonGlowFollowsThePhaseAndTheRingHaloShowsOnlyInLightRain() {
        int[] centreAlpha = new int[2];
        // Days 0 and 4 give moon phases 0 and 4, and phase / 4 picks slot 0 or 1 for each.
        for (int phase : new int[] {0, 4}) {
            join(phase * 24000L + 18000, 0f, "plains");
            List<Draw> draws = frame();
            List<String> labels = labels(draws);
            int moon = labels.indexOf("vanilla moon");
            assertEquals(List.of("SunRenderer", "SunRenderer"), labels.subList(moon + 1, moon + 3));
            // A POSITION_COLOR vertex is 16 bytes with the alpha last: the fan's bright centre.
            centreAlpha[phase / 4] = draws.get(moon + 1).vertices().get(15) & 0xFF;
            assertFalse(labels.contains("MoonEnhancer"), "no halo under a clear sky");
        }
        // Full moon gives round(0.22 * 0.5 * 255) = 28, and new moon scales that by 0.15 to
        // round(4.21) = 4.
        assertEquals(Math.round(0.22f * 0.5f * 255), centreAlpha[0], "full moon");
        assertEquals(Math.round(0.22f * 0.5f * 0.15f * 255), centreAlpha[1], "new moon");

        // Of rain 0.02, 0.1 and 0.3, only 0.1 draws the halo.
        for (float rain : new float[] {0.02f, 0.1f, 0.3f}) {
            join(18000, rain, "plains");
            List<Draw> halo = drawn(frame(), "MoonEnhancer");
            assertEquals(rain == 0.1f ? 1 : 0, halo.size(), "rain " + rain);
        }
        join(18000, 0.1f, "plains");
        Draw halo = drawn(frame(), "MoonEnhancer").get(0);
        assertEquals(192, halo.vertexCount());
        assertEquals("kairos:pipeline/position_color_triangles", halo.pipeline(), "a triangle list, drawn as one");
    }

    @Test
    void starsReplaceTheVanillaOnesAtNightAndFollowTheDensity() {
        join(18000, 0f, "plains");
        List<Draw> draws = frame();
        List<Draw> stars = drawn(draws, "StarRenderer bucket");
        // At night there are 64 star buckets on the additive pipeline, holding 16000 stars of 6
        // vertices each.
        assertEquals(64, stars.size());
        assertTrue(stars.stream().allMatch(draw -> draw.pipeline().equals("kairos:pipeline/night_additive")));
        assertEquals(16000 * 6, stars.stream().mapToInt(Draw::vertexCount).sum());
        assertFalse(labels(draws).contains("vanilla stars"));

        // Density 50 gives 13000 stars, which is 78000 vertices and not half the full count. By
        // day the vanilla stars return and no star draw remains.
        KairosConfig.nightSky().starDensity = 50;
        TestGame.tick(1);
        assertEquals(13000 * 6, drawn(frame(), "StarRenderer bucket").stream().mapToInt(Draw::vertexCount).sum());

        join(6000, 0f, "plains");
        draws = frame();
        assertTrue(labels(draws).contains("vanilla stars"));
        assertTrue(drawn(draws, "StarRenderer").isEmpty());
    }

    @Test
    void milkyWayFollowsTheStarsOnClearNightsAndDiffersPerNight() {
        class_638 world = join(18000, 0f, "plains");
        List<Draw> draws = frame();
        List<String> labels = labels(draws);
        int band = labels.indexOf("MilkyWayRenderer");
        // The band draws after the last star bucket, on its own pipeline, with the Milky Way
        // texture bound as Sampler0.
        assertTrue(band > labels.lastIndexOf("StarRenderer bucket 63"), "after the star passes");
        Draw tonight = draws.get(band);
        assertEquals("kairos:pipeline/night_milkyway", tonight.pipeline());
        assertEquals(Map.of("Sampler0", "kairos:textures/environment/milky_way.png"), tonight.textures());

        // One day later, at the same time of day, the band must carry different transforms,
        // because brightness and turn come from each day's seed.
        join(18000 + 24000, 0f, "plains");
        GpuBufferSlice tomorrow = drawn(frame(), "MilkyWayRenderer").get(0).transforms();
        assertNotEquals(tonight.transforms(), tomorrow);

        world = join(18000, 0.8f, "plains");
        assertTrue(drawn(frame(), "MilkyWayRenderer").isEmpty(), "heavy rain");
        // Rain is reset to 0 so that only the setting can account for the missing band, and the
        // setting is turned back on before the daytime check.
        world.rain = 0f;
        KairosConfig.nightSky().milkyWayEnabled = false;
        TestGame.tick(1);
        assertTrue(drawn(frame(), "MilkyWayRenderer").isEmpty(), "turned off");
        KairosConfig.nightSky().milkyWayEnabled = true;
        join(6000, 0f, "plains");
        assertTrue(drawn(frame(), "MilkyWayRenderer").isEmpty(), "by day");
    }

    @Test
    void shootingStarsSpawnSeveralAtOnceOnMeteorShowerNightsAndClearInRain() {
        class_638 world = join(15000, 0f, "plains");
        // The day seed is built from the dimension's hash, as in the mod. The search finds the
        // first exceptional day from day 0 and joins that night at tick 15000.
        long worldSeed = world.method_8597().hashCode();
        long day = 0;
        while (!DaySeed.isExceptionalDay(DaySeed.computeSeed(worldSeed, day))) day++;
        world = join(day * 24000 + 15000, 0f, "plains");

        List<String> labels = List.of();
        Draw trails = null;
        // The loop ticks 5 at a time for up to 700 ticks and stops at the first frame that draws
        // trails.
        for (int ticks = 0; ticks < 700 && trails == null; ticks += 5) {
            TestGame.tick(5);
            List<Draw> draws = frame();
            labels = labels(draws);
            trails = drawn(draws, "ShootingStarSystem").stream().findFirst().orElse(null);
        }
        assertNotNull(trails, "a shower night spawns within 600 ticks");
        assertEquals("kairos:pipeline/night_additive", trails.pipeline());
        // Each trail is 5 quads of 6 vertices, so the count is a multiple of 30, and at least two
        // trails show up together.
        assertTrue(trails.vertexCount() >= 2 * 30 && trails.vertexCount() % 30 == 0, "several trails of 5 quads");
        int index = labels.indexOf("ShootingStarSystem");
        // Trails draw after the Milky Way and just before the vanilla clouds.
        assertTrue(index > labels.indexOf("MilkyWayRenderer") && labels.get(index + 1).startsWith("vanilla clouds"),
                "at the end of the celestial render");

        // Rain of 0.5 removes the trails. After the rain clears they stay gone, so the stars
        // already in flight were dropped and not only hidden.
        world.rain = 0.5f;
        TestGame.tick(1);
        assertTrue(drawn(frame(), "ShootingStarSystem").isEmpty());
        world.rain = 0f;
        TestGame.tick(1);
        assertTrue(drawn(frame(), "ShootingStarSystem").isEmpty(), "rain cleared the stars in flight");
    }

    @Test
    void cloudPipelinesReportNoDepthWriteAndOthersKeepTheirOwn() {
        join(6000, 0f, "plains");
        // The frame's cloud draw reports that it writes no depth.
        assertTrue(labels(frame()).contains("vanilla clouds minecraft:pipeline/clouds without depth"));

        class_10860 clouds = new class_10860();
        // Clearing the log keeps only the three calls below. The vanilla flat-clouds pipeline and
        // the mod's additive pipeline report no depth write, while a pipeline built with the
        // builder's defaults reports writing depth.
        DrawLog.clear();
        clouds.method_68356(class_10799.field_56831);
        clouds.method_68356(RenderPipeline.builder().withLocation(class_2960.method_60655("test", "solid")).build());
        clouds.method_68356(KairosNightPipeline.ADDITIVE);
        assertEquals(List.of("vanilla clouds minecraft:pipeline/flat_clouds without depth",
                "vanilla clouds test:solid writing depth",
                "vanilla clouds kairos:pipeline/night_additive without depth"), labels(DrawLog.draws()));
    }
}
