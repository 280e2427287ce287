package dev.kairos.mod.sky;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.kairos.mod.KairosMod;
import dev.kairos.mod.compat.IrisCompat;
import dev.kairos.mod.config.KairosConfig;
import dev.kairos.mod.core.AtmosphereManager;
import dev.kairos.mod.core.AtmosphereState;
import dev.kairos.mod.core.AtmosphereSubsystem;
import dev.kairos.mod.core.DaySeed;

import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Draws the Milky Way: a translucent, textured band along the great circle around
 * {@link StarRenderer#MW_CENTER_DIR}, where the star field is also denser. It shows in the same
 * phases as the stars, turns with the sky like them, and varies per night in brightness and in its
 * turn about its own axis.
 */
public class MilkyWayRenderer implements AtmosphereSubsystem {

    private static final class_2960 TEXTURE =
            class_2960.method_60655("kairos", "textures/environment/milky_way.png");

    /** The star field's radius, so the band lies among the stars. */
    private static final float RADIUS = 100f;
    /**
     * Half the band's width in radians, about 14 degrees, inside the 20 degrees either side where
     * StarRenderer adds its extra stars.
     */
    private static final float HALF_WIDTH = 0.25f;
    private static final int SEGMENTS = 64;
    /** Two quads across the band (edge to centre, centre to edge), two triangles each. */
    private static final int TOTAL_VERTICES = SEGMENTS * 2 * 6;
    /** Light of the band's centre line at full intensity, low enough for the band to stay faint. */
    private static final float CENTRE_LIGHT = 0.35f;

    private boolean active;
    /**
     * The stars' visibility ramp and rain fade, scaled by milkyWayIntensity and tonight's variation.
     */
    private float brightness;
    private float skyRotationAngle;

    /**
     * Tonight's variation, computed again only when the day number changes. -1 is never a day
     * number in play, so the first active tick computes it.
     */
    private long cachedDayNumber = -1;
    private float nightBrightness = 1f;
    private float nightTurn;

    /** Built once on the first draw; only the transforms change from frame to frame. */
    private GpuBuffer bandBuffer;

    private final Vector4f transformColor = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
    private final Vector3f transformOffset = new Vector3f(0.0f, 0.0f, 0.0f);
    private final Matrix4f transformExtra = new Matrix4f();

    @Override
    public void tick(AtmosphereState state) {
        active = KairosConfig.nightSky().milkyWayEnabled
                && KairosConfig.nightSky().milkyWayIntensity > 0
                && !IrisCompat.shouldDisableStars()
                && StarRenderer.showsStars(state.dayPhase());
        if (!active) return;

        if (state.dayNumber() != cachedDayNumber) {
            cachedDayNumber = state.dayNumber();
            // The world seed is the dimension's hash, as for the sky colours and the shooting stars.
            long worldSeed = class_310.method_1551().field_1687.method_8597().hashCode();
            long daySeed = DaySeed.computeSeed(worldSeed, cachedDayNumber);
            nightBrightness = 1.0f + DaySeed.variation(daySeed, 0, 0.3f);
            nightTurn = DaySeed.variation(daySeed, 1, (float) Math.PI);
        }

        brightness = StarRenderer.visibility(state) * StarRenderer.weatherFade(state.rainIntensity())
                * KairosConfig.nightSky().milkyWayIntensity / 100.0f * nightBrightness;
        // The same turn as StarRenderer's: one full turn per 24000 ticks, 0 at time 6000.
        skyRotationAngle = (state.timeOfDay() / 24000.0f - 0.25f) * 2.0f * (float) Math.PI;
    }

    @Override
    public boolean isActive() { return active; }

    public void render(class_4587 poseStack, float tickDelta) {
        // A band too faint to see, as early in the twilight ramps or in heavy rain, costs no pass.
        if (!active || brightness < 0.01f) return;

        GpuBuffer band = getOrBuildBandBuffer();

        AtmosphereManager mgr = KairosMod.atmosphereManager;
        Matrix4f cameraMatrix = mgr != null
                ? mgr.getSkyColorSystem().getCachedCameraMatrix()
                : RenderSystem.getModelViewMatrix();
        // Turned with the sky as the stars are, then about the band's own axis by tonight's turn.
        Matrix4f combined = new Matrix4f(cameraMatrix)
                .rotateY((float) Math.toRadians(-90.0))
                .rotateX(skyRotationAngle)
                .rotate(nightTurn, StarRenderer.MW_CENTER_DIR);

        // As with the stars, the brightness goes into RGB, which the additive pipeline scales the
        // band's light by.
        transformColor.set(brightness, brightness, brightness, 1.0f);
        GpuBufferSlice transformSlice = RenderSystem.getDynamicUniforms().method_71106(
                combined, transformColor, transformOffset, transformExtra);

        class_310 client = class_310.method_1551();
        GpuTextureView texture = client.method_1531().method_4619(TEXTURE).method_71659();

        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        try (RenderPass renderPass = encoder.createRenderPass(() -> "MilkyWayRenderer",
                client.method_1522().method_71639(), OptionalInt.empty(),
                client.method_1522().method_71640(), OptionalDouble.empty())) {
            renderPass.setPipeline(KairosNightPipeline.MILKY_WAY);
            RenderSystem.bindDefaultUniforms(renderPass);
            renderPass.setUniform("DynamicTransforms", transformSlice);
            renderPass.bindTexture("Sampler0", texture, RenderSystem.getSamplerCache().get(FilterMode.LINEAR));
            renderPass.setVertexBuffer(0, band);
            renderPass.draw(0, TOTAL_VERTICES);
        }
    }

    private GpuBuffer getOrBuildBandBuffer() {
        if (bandBuffer != null) return bandBuffer;

        // Two unit vectors in the band's plane, at right angles to each other and to the centre
        // direction, so that cos * alongA + sin * alongB runs around the great circle.
        Vector3f alongA = new Vector3f(StarRenderer.MW_CENTER_DIR).cross(0f, 1f, 0f).normalize();
        Vector3f alongB = new Vector3f(StarRenderer.MW_CENTER_DIR).cross(alongA).normalize();

        class_9799 byteBuilder = new class_9799(TOTAL_VERTICES * class_290.field_1575.getVertexSize());
        class_287 buffer = new class_287(byteBuilder, VertexFormat.class_5596.field_27379, class_290.field_1575);

        for (int s = 0; s < SEGMENTS; s++) {
            // across runs -1 (one edge), 0 (centre line), +1 (other edge).
            for (int across = -1; across < 1; across++) {
                vertex(buffer, alongA, alongB, s, across);
                vertex(buffer, alongA, alongB, s + 1, across);
                vertex(buffer, alongA, alongB, s + 1, across + 1);

                vertex(buffer, alongA, alongB, s, across);
                vertex(buffer, alongA, alongB, s + 1, across + 1);
                vertex(buffer, alongA, alongB, s, across + 1);
            }
        }

        class_9801 meshData = buffer.method_60800();
        bandBuffer = RenderSystem.getDevice().createBuffer(
                () -> "MilkyWayRenderer band", GpuBuffer.USAGE_VERTEX, meshData.method_60818());
        // Closed only after createBuffer has read the mesh bytes.
        meshData.close();
        byteBuilder.close();
        return bandBuffer;
    }

    private static void vertex(class_287 buffer, Vector3f alongA, Vector3f alongB, int segment, int across) {
        double theta = 2.0 * Math.PI * segment / SEGMENTS;
        float around = (float) Math.cos(across * HALF_WIDTH);
        float aside = (float) Math.sin(across * HALF_WIDTH);
        float cos = (float) Math.cos(theta);
        float sin = (float) Math.sin(theta);
        Vector3f axis = StarRenderer.MW_CENTER_DIR;
        float x = (around * (cos * alongA.x + sin * alongB.x) + aside * axis.x) * RADIUS;
        float y = (around * (cos * alongA.y + sin * alongB.y) + aside * axis.y) * RADIUS;
        float z = (around * (cos * alongA.z + sin * alongB.z) + aside * axis.z) * RADIUS;

        // Full light on the centre line and none at the edges, so the band fades into the sky. The
        // texture's u runs along the band and its v across it.
        float light = (1 - Math.abs(across)) * CENTRE_LIGHT;
        buffer.method_22912(x, y, z)
                .method_22913((float) segment / SEGMENTS, (across + 1) * 0.5f)
                .method_22915(0.85f * light, 0.88f * light, light, 1f);
    }
}
