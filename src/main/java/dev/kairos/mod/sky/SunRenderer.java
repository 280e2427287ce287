package dev.kairos.mod.sky;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.kairos.mod.KairosMod;
import dev.kairos.mod.config.KairosConfig;
import dev.kairos.mod.core.AtmosphereManager;
import dev.kairos.mod.core.AtmosphereState;
import dev.kairos.mod.core.AtmosphereSubsystem;
import dev.kairos.mod.core.RenderHelper;

import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.class_10799;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Draws glow effects around the sun and moon for cinematic sunrises and sunsets.
 *
 * <p>The effects are built from triangle fans with a bright centre fading to the rim:
 * <ol>
 *   <li><b>Sun disc</b>: colour-tinted fan, scaled up to 1.15x near the horizon.</li>
 *   <li><b>Corona</b>: 3 concentric fans producing a wide atmospheric glow.</li>
 *   <li><b>Sky brightening</b>: 2 very wide, faint fans that brighten the sky
 *       around the sun.</li>
 *   <li><b>Overcast sun</b>: a single dim, wide fan used instead of the corona in heavy rain.</li>
 * </ol>
 */
public class SunRenderer implements AtmosphereSubsystem {

    private static final float VANILLA_SUN_SIZE = 30.0f;

    private static final int DISC_SEGMENTS = 32;

    private boolean active = false;

    /**
     * These arrays are reused and overwritten by every computeSunColor call. The render methods
     * read the RGB values from the last tick.
     */
    private final float[] sunColorHsb = new float[3];
    private final float[] sunColorRgb = new float[3];

    // Dynamic transform uniforms; the cached camera matrix is supplied as model-view in drawMesh().
    private final Vector4f transformColor = new Vector4f(1, 1, 1, 1);
    private final Vector3f transformOffset = new Vector3f(0, 0, 0);
    private final Matrix4f transformExtra = new Matrix4f(); // identity

    private float cachedSunElevation = 1.0f;
    private float cachedDiscScale = 1.0f;
    /**
     * These defaults only apply until the first tick with the enhanced sun enabled.
     */
    private float cachedGlowIntensity = 0.75f;
    private float cachedOvercastFactor = 0.0f;
    private float cachedBiomeGlowMod = 1.0f;

    @Override
    public void tick(AtmosphereState state) {
        active = KairosConfig.sky().enhancedSun;
        if (!active) return;

        float sunAngle = state.timeOfDay() / 24000f;
        float elevationFromNoon = Math.abs(sunAngle - 0.25f);
        // Elevation is 1 at noon (sunAngle 0.25) and reaches 0 at 0.0 and 0.5. Past 0.5 the value
        // goes negative and clamps to 0. Example: timeOfDay 3000 gives angle 0.125, elevation 0.5,
        // disc scale 1.075.
        cachedSunElevation = RenderHelper.clamp(1.0f - elevationFromNoon / 0.25f, 0f, 1f);
        cachedDiscScale = RenderHelper.lerp(1.15f, 1.0f, cachedSunElevation);
        cachedGlowIntensity = KairosConfig.sky().sunGlowIntensity / 100.0f;

        float rain = state.rainIntensity();
        if (rain > 0.3f) {
            // Rain up to 0.3 leaves the sky clear. Rain 0.65 feeds 0.5 into smoothstep, and rain
            // 1.0 feeds 1.
            cachedOvercastFactor = RenderHelper.smoothstep((rain - 0.3f) / 0.7f);
        } else {
            cachedOvercastFactor = 0f;
        }

        float temp = state.biomeTemperature();
        if (temp > 1.5f) {
            cachedBiomeGlowMod = 1.2f;
        } else if (temp < 0.15f) {
            cachedBiomeGlowMod = 0.85f;
        } else {
            cachedBiomeGlowMod = 1.0f;
        }

        computeSunColor(sunAngle);
    }

    @Override
    public boolean isActive() {
        return active;
    }

    /**
     * Renders atmospheric corona, sky brightening, or overcast sun.
     * Hides itself during moon phase to avoid a moon halo.
     *
     * <p>Skips entirely when {@code sunAngle} is in the moon window (0.65-0.90).
     * Applies a smoothstep fade at the day/night boundary (0.45-0.65) so
     * the corona/glow does not vanish suddenly.
     */
    public void renderAtmosphericGlow(class_4587 poseStack, float tickDelta, float sunAngle,
                                       float rainLevel) {
        if (!active) return;

        // Skip entirely during moon phase
        if (sunAngle > 0.65f && sunAngle < 0.90f) return;

        // Smooth fade at the day/night boundary so the corona doesn't vanish abruptly.
        // sunAngle <= 0.45 or >= 0.90 → fade=1.0
        // sunAngle 0.45-0.65 (approaching sunset) → fade decreases to 0.0
        float horizonFade;
        if (sunAngle <= 0.45f || sunAngle >= 0.90f) {
            horizonFade = 1.0f;
        } else {
            // The earlier return means t never exceeds 1 here (0.65 exactly gives 1). Example:
            // sunAngle 0.55 gives t 0.5 and fade 0.5.
            float t = (sunAngle - 0.45f) / (0.65f - 0.45f); // 0→1 across the transition zone
            t = Math.min(t, 1.0f);
            horizonFade = 1.0f - t * t * (3.0f - 2.0f * t); // smoothstep, inverted
        }

        float effectiveGlow = cachedGlowIntensity * cachedBiomeGlowMod * horizonFade;

        if (effectiveGlow < 0.01f) return;

        Matrix4f matrix = poseStack.method_23760().method_23761();

        // Overcast replaces both the corona and the brightening fans, not just one of them. Any
        // rain above about 0.3 switches to this path.
        if (cachedOvercastFactor > 0.01f) {
            renderOvercastSun(matrix, effectiveGlow);
        } else {
            // The widest, faintest fans are drawn first, and the corona is layered over them.
            renderSkyBrightening(matrix, effectiveGlow);
            renderCoronaGlow(matrix, effectiveGlow);
        }
    }

    private void drawMesh(class_9801 meshData, RenderPipeline pipeline, Matrix4f modelView) {
        // The vertex count must be read before meshData is closed two statements below.
        int vertexCount = meshData.method_60822().comp_750();
        GpuDevice device = RenderSystem.getDevice();
        GpuBuffer vertexBuffer = device.createBuffer(
                () -> "SunRenderer vertex buffer",
                GpuBuffer.USAGE_VERTEX,
                meshData.method_60818()
        );
        // The mesh is closed once its bytes have been handed to createBuffer. The GPU buffer is
        // what gets drawn.
        meshData.close();

        // Use the camera matrix cached by the sky colour system.
        AtmosphereManager mgr = KairosMod.atmosphereManager;
        // The camera matrix comes from the sky colour system, not from the matrix passed in, so
        // every fan is placed with that cached camera. The model-view matrix is used only when the
        // manager does not exist yet.
        Matrix4f cameraMatrix = mgr != null
            ? mgr.getSkyColorSystem().getCachedCameraMatrix()
            : RenderSystem.getModelViewMatrix(); // fallback
        Matrix4f combined = new Matrix4f(cameraMatrix);

        GpuBufferSlice transformSlice = RenderSystem.getDynamicUniforms()
                .method_71106(combined, transformColor, transformOffset, transformExtra);

        class_310 mc = class_310.method_1551();
        GpuTextureView colorTarget = mc.method_1522().method_71639();
        GpuTextureView depthTarget = mc.method_1522().method_71640();

        CommandEncoder encoder = device.createCommandEncoder();
        // Both empty optionals mean no clear, so the fan blends over whatever colour and depth are
        // already in the main target.
        try (RenderPass renderPass = encoder.createRenderPass(
                () -> "SunRenderer",
                colorTarget, OptionalInt.empty(),
                depthTarget, OptionalDouble.empty()
        )) {
            renderPass.setPipeline(pipeline);
            RenderSystem.bindDefaultUniforms(renderPass);
            renderPass.setUniform("DynamicTransforms", transformSlice);
            renderPass.setVertexBuffer(0, vertexBuffer);
            renderPass.draw(0, vertexCount);
        }

        // The per-fan vertex buffer is released only after the try block has closed the render
        // pass that draws it.
        vertexBuffer.close();
    }

    /**
     * Renders a bright bloom close around the sun disc.
     * Adds 2 glow fans: a bright inner halo and a fainter outer spread.
     * Skipped when the sun is at or below the horizon.
     */
    public void renderHotCore(class_4587 poseStack) {
        if (!active) return;
        if (cachedSunElevation < 0.01f) return;

        // Unlike the atmospheric glow there is no horizon fade here. The elevation check above is
        // the only time-of-day gate.
        float effectiveGlow = cachedGlowIntensity * cachedBiomeGlowMod;
        if (effectiveGlow < 0.01f) return;

        Matrix4f matrix = poseStack.method_23760().method_23761();
        float r = sunColorRgb[0], g = sunColorRgb[1], b = sunColorRgb[2];
        float discSize = VANILLA_SUN_SIZE * cachedDiscScale;

        // Layer 1 (inner bloom): brightens the sun disc
        renderGlowFan(matrix, discSize * 1.12f, r, g, b, Math.min(0.48f * effectiveGlow, 1.0f));

        // Layer 2 (outer spread): wider, fainter fan
        renderGlowFan(matrix, discSize * 1.55f, r, g, b, Math.min(0.22f * effectiveGlow, 1.0f));
    }

    /**
     * Renders the enhanced sun disc: a solid fan colored by the time-of-day keyframe table.
     */
    private void renderSunDisc(Matrix4f matrix) {
        float r = sunColorRgb[0];
        float g = sunColorRgb[1];
        float b = sunColorRgb[2];

        float outerRadius = VANILLA_SUN_SIZE * cachedDiscScale;

        // The capacity holds exactly one centre vertex plus DISC_SEGMENTS + 1 ring vertices (34).
        // Raising the ring count requires keeping this size in step.
        class_9799 byteBuilder = new class_9799(
                (DISC_SEGMENTS + 2) * class_290.field_1576.getVertexSize());
        class_287 buffer = new class_287(
                byteBuilder,
                VertexFormat.class_5596.field_27381,
                class_290.field_1576);

        // CENTER: full brightness
        buffer.method_22918(matrix, 0, 100.0f, 0).method_22915(r, g, b, 1.0f);

        // Ring: fades to zero at edge
        for (int i = 0; i <= DISC_SEGMENTS; i++) {
            float angle = (float) (2.0 * Math.PI * i / DISC_SEGMENTS);
            float x = (float) Math.cos(angle) * outerRadius;
            float z = (float) Math.sin(angle) * outerRadius;
            buffer.method_22918(matrix, x, 100.0f, z).method_22915(r, g, b, 0.0f);
        }

        class_9801 mesh = buffer.method_60800();
        drawMesh(mesh, class_10799.field_56876, matrix);

        // The builder is closed only after drawMesh, because the mesh's bytes live in this
        // builder.
        byteBuilder.close();
    }

    /**
     * Renders a 3-layer corona bloom around the disc.
     * Centre alpha values are capped at 1.0.
     */
    private void renderCoronaGlow(Matrix4f matrix, float glowIntensity) {
        float r = sunColorRgb[0];
        float g = sunColorRgb[1];
        float b = sunColorRgb[2];
        float discSize = VANILLA_SUN_SIZE * cachedDiscScale;

        // Inner corona: bright, close to disc
        renderGlowFan(matrix, discSize * 1.8f, r, g, b, Math.min(0.92f * glowIntensity, 1.0f));

        // Mid corona
        renderGlowFan(matrix, discSize * 3.8f, r, g, b, Math.min(0.65f * glowIntensity, 1.0f));

        // Outer corona: subtle skyward spread
        renderGlowFan(matrix, discSize * 7.0f, r, g, b, Math.min(0.35f * glowIntensity, 1.0f));
    }

    /**
     * Renders very-wide, faint fans simulating atmospheric scattering.
     * Brightens the local sky around the sun position by a small amount,
     * making dawn/dusk feel cinematic without changing the base sky gradient.
     */
    private void renderSkyBrightening(Matrix4f matrix, float glowIntensity) {
        float r = sunColorRgb[0];
        float g = sunColorRgb[1];
        float b = sunColorRgb[2];
        float discSize = VANILLA_SUN_SIZE * cachedDiscScale;

        // Outer A: very wide, barely visible — atmospheric glow (radius 13×)
        renderGlowFan(matrix, discSize * 13.0f, r, g, b, Math.min(0.22f * glowIntensity, 1.0f));

        // Outer B: faintest rim (radius 22×)
        renderGlowFan(matrix, discSize * 22.0f, r, g, b, Math.min(0.10f * glowIntensity, 1.0f));
    }

    /**
     * Renders a fan-shaped glow at height 100 with a bright center and transparent edges.
     */
    private void renderGlowFan(Matrix4f matrix, float radius, float r, float g, float b, float centerAlpha) {
        class_9799 byteBuilder = new class_9799(
                (DISC_SEGMENTS + 2) * class_290.field_1576.getVertexSize());
        class_287 buffer = new class_287(
                byteBuilder,
                VertexFormat.class_5596.field_27381,
                class_290.field_1576);

        // CENTER: bright
        buffer.method_22918(matrix, 0, 100.0f, 0).method_22915(r, g, b, centerAlpha);

        // Ring: fully transparent (tapers the fan to nothing at the edge)
        for (int i = 0; i <= DISC_SEGMENTS; i++) {
            float angle = (float) (2.0 * Math.PI * i / DISC_SEGMENTS);
            float x = (float) Math.cos(angle) * radius;
            float z = (float) Math.sin(angle) * radius;
            buffer.method_22918(matrix, x, 100.0f, z).method_22915(r, g, b, 0.0f);
        }

        class_9801 mesh = buffer.method_60800();
        drawMesh(mesh, class_10799.field_56876, matrix);

        byteBuilder.close();
    }

    /**
     * Renders a dim, wide glow in place of the corona when the sky is overcast.
     * The glow gets dimmer as the overcast factor increases.
     */
    private void renderOvercastSun(Matrix4f matrix, float glowIntensity) {
        float r = sunColorRgb[0];
        float g = sunColorRgb[1];
        float b = sunColorRgb[2];
        float discSize = VANILLA_SUN_SIZE * cachedDiscScale;

        // Large radius, smooth edge fade
        float spreadSize = discSize * 3.0f;
        // Heavier overcast dims the glow by up to half. Example: glow 0.75 at full overcast gives
        // 0.5 × 0.75 × 0.5 = 0.1875.
        float alpha = 0.50f * glowIntensity * (1.0f - cachedOvercastFactor * 0.5f);

        class_9799 byteBuilder = new class_9799(
                (DISC_SEGMENTS + 2) * class_290.field_1576.getVertexSize());
        class_287 buffer = new class_287(
                byteBuilder,
                VertexFormat.class_5596.field_27381,
                class_290.field_1576);

        buffer.method_22918(matrix, 0, 100.0f, 0).method_22915(r, g, b, alpha);
        for (int i = 0; i <= DISC_SEGMENTS; i++) {
            float angle = (float) (2.0 * Math.PI * i / DISC_SEGMENTS);
            float x = (float) Math.cos(angle) * spreadSize;
            float z = (float) Math.sin(angle) * spreadSize;
            buffer.method_22918(matrix, x, 100.0f, z).method_22915(r, g, b, 0.0f);
        }

        class_9801 mesh = buffer.method_60800();
        // This is the only fan drawn with the additive pipeline. The other fans use field_56876.
        drawMesh(mesh, RenderHelper.POSITION_COLOR_TRIANGLE_FAN_ADDITIVE, matrix);
        byteBuilder.close();
    }

    /**
     * Renders a white-blue glow around the moon: a ring just outside the moon
     * disc and a wider, fainter blob. Both dim as the moon moves away from full.
     */
    public void renderMoonGlow(class_4587 poseStack, int moonPhase) {
        // This method does not check the enhancedSun toggle, only the moon glow setting.
        if (KairosConfig.sky().moonGlowIntensity <= 0) return;

        // Phase-dependent brightness: 1.0 at full moon, 0.15 at new moon
        int distFromFull = Math.min(moonPhase, 8 - moonPhase);
        float phaseBrightness = 1.0f - (distFromFull / 4.0f) * 0.85f;

        float r = 0.75f, g = 0.82f, b = 1.0f;

        float glowIntensity = KairosConfig.sky().moonGlowIntensity / 100.0f;
        Matrix4f matrix = poseStack.method_23760().method_23761();

        float moonDiscSize = 30.0f;

        // Moon corona ring: just outside the moon disc
        float ringRadius = moonDiscSize * 1.5f;  // 45 units
        float ringAlpha = 0.22f * glowIntensity * phaseBrightness;
        renderGlowFan(matrix, ringRadius, r, g, b, ringAlpha);

        // Sky-brightening blob: wide, very faint
        float blobSize = moonDiscSize * 3.5f;  // 105 units
        float blobAlpha = 0.10f * glowIntensity * phaseBrightness;
        renderGlowFan(matrix, blobSize, r, g, b, blobAlpha);
    }

    /**
     * Interpolates sun color from the keyframe table based on time-of-day fraction.
     */
    private void computeSunColor(float sunAngle) {
        int lower = 0;
        int upper = 0;
        // Keyframe times must be strictly ascending for this search. sunAngle is matched to the
        // interval [time(i), time(i+1)).
        for (int i = 0; i < SUN_COLOR_KEYFRAMES.length - 1; i++) {
            if (sunAngle >= SUN_COLOR_KEYFRAMES[i][0] && sunAngle < SUN_COLOR_KEYFRAMES[i + 1][0]) {
                lower = i;
                upper = i + 1;
                break;
            }
        }

        // If no interval matched (sunAngle below 0 or at least 1.0), lower and upper both stay 0.
        // The zero range then gives t = 0 and the first keyframe's colour.
        float[] kLower = SUN_COLOR_KEYFRAMES[lower];
        float[] kUpper = SUN_COLOR_KEYFRAMES[upper];
        float range = kUpper[0] - kLower[0];
        // Example: sunAngle 0.44 lies between 0.40 and 0.48, so t is 0.5 before smoothstep.
        float t = range > 0 ? (sunAngle - kLower[0]) / range : 0f;
        t = RenderHelper.smoothstep(t);

        // Hue is interpolated linearly without wrapping. The 0.75 to 1.00 step therefore sweeps
        // from 0 up to 50.
        sunColorHsb[0] = RenderHelper.lerp(kLower[1], kUpper[1], t);
        sunColorHsb[1] = RenderHelper.lerp(kLower[2], kUpper[2], t);
        sunColorHsb[2] = RenderHelper.lerp(kLower[3], kUpper[3], t);

        RenderHelper.hsbToRgb(sunColorHsb[0], sunColorHsb[1], sunColorHsb[2], sunColorRgb);
    }

    /**
     * Sun color keyframes:
     * {timeFraction, hue, saturation, brightness}
     */
    private static final float[][] SUN_COLOR_KEYFRAMES = {
            {0.00f, 50f, 0.20f, 1.00f},
            {0.10f, 50f, 0.20f, 1.00f},
            {0.25f, 50f, 0.20f, 1.00f},
            {0.40f, 35f, 0.60f, 0.95f},
            {0.48f, 10f, 0.80f, 0.80f},
            {0.50f, 10f, 0.80f, 0.80f},
            {0.52f, 10f, 0.80f, 0.60f},
            // brightness 0 at 0.75
            {0.75f, 0f, 0.00f, 0.00f},
            // wraps around to the first keyframe
            {1.00f, 50f, 0.20f, 1.00f},
    };
}
