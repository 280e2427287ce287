package dev.kairos.mod.sky;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.kairos.mod.KairosMod;
import dev.kairos.mod.compat.IrisCompat;
import dev.kairos.mod.config.KairosConfig;
import dev.kairos.mod.core.AtmosphereState;
import dev.kairos.mod.core.AtmosphereSubsystem;
import dev.kairos.mod.core.DaySeed;

import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.class_11282;
import net.minecraft.class_2338;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Sky color override. Owns a sky sphere mesh (built once, reused every
 * frame), writes a transform UBO via
 * {@link RenderSystem#getDynamicUniforms()}, and draws it with the
 * {@link KairosSkyPipeline#KAIROS_SKY} pipeline into the main
 * colour/depth targets.
 *
 * <p>{@link #isActive()} bails out when a shader pack is active unless
 * the user forces sky colors on.
 */
public class SkyColorSystem implements AtmosphereSubsystem {

    // Sphere mesh constants — TOTAL_VERTICES (27648) holds 48 hSeg *
    // 96 vBands * 6 verts, on a sphere of RADIUS blocks.
    private static final int H_SEGMENTS = 48;
    private static final int V_BANDS = 96;
    private static final float RADIUS = 512f;
    /**
     * 48 * 96 * 6 = 27648: two triangles per quad, one quad per segment per band.
     */
    private static final int TOTAL_VERTICES = H_SEGMENTS * V_BANDS * 6;

    private GpuBuffer staticDomeBuffer;

    private final BiomeTintProvider biomeTint = new BiomeTintProvider();
    private final float[] cachedBiomeTint = new float[3];

    private long cachedDaySeed;
    /**
     * Starts at -1 so the first tick with a level computes the day seed, unless the day number is
     * itself -1.
     */
    private long cachedDayNumber = -1;
    private long cachedWorldSeed;

    // Per-frame transform UBO inputs, written via
    // RenderSystem.getDynamicUniforms() each frame. The "extra"
    // Matrix4f is left identity.
    private final Vector4f transformColor = new Vector4f(0f, 0f, 0f, 1f);
    private final Vector3f transformOffset = new Vector3f(0f, 0f, 0f);
    private final Matrix4f transformExtra = new Matrix4f();

    // Sun direction pushed in via captureSunDirFromPoseMatrix(); NaN
    // until captured, in which case it is computed from the sun angle.
    private float capturedSunDirX = Float.NaN;
    private float capturedSunDirY = Float.NaN;

    // Model-view matrix recorded when the sky dome is drawn, exposed
    // to other renderers.
    private final Matrix4f cachedCameraMatrix = new Matrix4f();

    // Vertex position tables, indexed [hseg] for cos/sin, [vband]
    // for ring Y / radius. Built once at class-init.
    private static final float[] cosA = new float[H_SEGMENTS + 1];
    private static final float[] sinA = new float[H_SEGMENTS + 1];
    private static final float[] ringY = new float[V_BANDS + 1];
    private static final float[] ringR = new float[V_BANDS + 1];

    static {
        // The tables include the closing entry (hSeg = H_SEGMENTS) so
        // the last quad column ends on the seam without wrapping the
        // index back to 0.
        for (int hSeg = 0; hSeg <= H_SEGMENTS; hSeg++) {
            // Each segment spans 7.5 degrees; hSeg 48 gives phi = 2π, which lands back on the
            // starting direction up to float rounding.
            double phi = 2.0 * Math.PI * hSeg / H_SEGMENTS;
            cosA[hSeg] = (float) Math.cos(phi);
            sinA[hSeg] = (float) Math.sin(phi);
        }
        for (int vBand = 0; vBand <= V_BANDS; vBand++) {
            // theta runs from -90 to +90 degrees, so band 0 is the bottom pole (y = -512, radius
            // about 0), band 48 the equator (y = 0, radius 512) and band 96 the top pole.
            double theta = Math.toRadians(-90.0 + 180.0 * vBand / V_BANDS);
            ringY[vBand] = (float) (RADIUS * Math.sin(theta));
            ringR[vBand] = (float) (RADIUS * Math.cos(theta));
        }
    }

    @Override
    public void tick(AtmosphereState state) {
        class_310 client = class_310.method_1551();
        class_638 level = client.field_1687;
        if (level == null) return;

        if (client.field_1724 != null && KairosConfig.sky().biomeSkyTints) {
            class_2338 playerPos = client.field_1724.method_24515();
            float[] tint = biomeTint.getBlendedTint(level, playerPos);
            // Copied element by element, so the array returned by the provider is not kept.
            cachedBiomeTint[0] = tint[0];
            cachedBiomeTint[1] = tint[1];
            cachedBiomeTint[2] = tint[2];
        } else {
            // Tint is zero when sky tints are turned off or there is no player.
            cachedBiomeTint[0] = 0f;
            cachedBiomeTint[1] = 0f;
            cachedBiomeTint[2] = 0f;
        }

        // The world seed and day seed are recomputed only when the day number changes, not every
        // tick.
        if (state.dayNumber() != cachedDayNumber) {
            cachedDayNumber = state.dayNumber();
            cachedWorldSeed = level.method_8597().hashCode();
            cachedDaySeed = DaySeed.computeSeed(cachedWorldSeed, cachedDayNumber);
        }
    }

    @Override
    public boolean isActive() {
        if (!KairosConfig.sky().enabled) return false;
        // With a shader pack active, leave the sky to the pack unless
        // the user forces sky colors on.
        if (IrisCompat.areShadersActive()
                && !KairosConfig.foundation().forceEnableSkyColors) return false;
        return true;
    }

    /**
     * Render the sky sphere override.
     *
     * @param poseStack    Unused.
     * @param projMatrix   Unused; the model-view matrix is read
     *                     directly via {@link RenderSystem}.
     * @param partialTick  Frame fraction for sub-tick atmosphere
     *                     interpolation.
     * @param camera       Unused.
     * @param client       Unused.
     */
    public void renderSky(class_4587 poseStack, Matrix4f projMatrix,
                          float partialTick, class_4184 camera, class_310 client) {
        // Checked again here, so a config change or a shader pack turning on stops drawing on the
        // very next frame.
        if (!isActive()) return;

        AtmosphereState state = KairosMod.atmosphereManager.interpolate(partialTick);

        // Sun direction: the captured one if available, otherwise
        // derived from the interpolated sun angle.
        float sunDirX, sunDirY;
        // Nothing here resets the captured values to NaN, so after the first capture the
        // angle-derived path is no longer used.
        if (!Float.isNaN(capturedSunDirX)) {
            sunDirX = capturedSunDirX;
            sunDirY = capturedSunDirY;
        } else {
            // sunAngle is a fraction of a full turn: 0 gives direction (0, 1), straight up, and
            // 0.25 gives (-1, 0).
            float sunAngle = state.sunAngle() * 2f * (float) Math.PI;
            sunDirX = -(float) Math.sin(sunAngle);
            sunDirY = (float) Math.cos(sunAngle);
        }

        renderSkyDome(state, sunDirX, sunDirY);
    }

    private void renderSkyDome(AtmosphereState state, float sunDirX, float sunDirY) {
        GpuBuffer dome = getOrBuildDomeBuffer();
        if (dome == null) return;

        // skyVividness is a percentage; 100 maps to 1.0.
        float vividness = KairosConfig.sky().skyVividness / 100f;

        // Pack sun-dirs + rain + vividness into the color slot and the
        // blended biome sky tint into the offset slot.
        transformColor.set(sunDirX, sunDirY, state.rainIntensity(), vividness);
        transformOffset.set(cachedBiomeTint[0], cachedBiomeTint[1], cachedBiomeTint[2]);

        Matrix4f modelView = RenderSystem.getModelViewMatrix();
        // Copied into a field so other renderers can read the sky's model-view matrix after this
        // draw.
        cachedCameraMatrix.set(modelView);

        class_11282 uniforms = RenderSystem.getDynamicUniforms();
        GpuBufferSlice transformSlice = uniforms.method_71106(
                modelView, transformColor, transformOffset, transformExtra);

        class_310 mc = class_310.method_1551();
        GpuTextureView color = mc.method_1522().method_71639();
        GpuTextureView depth = mc.method_1522().method_71640();

        GpuDevice device = RenderSystem.getDevice();
        CommandEncoder encoder = device.createCommandEncoder();
        // Both clear options are empty, so the pass draws over the existing colour and depth
        // contents instead of clearing them.
        try (RenderPass rp = encoder.createRenderPass(
                () -> "KairosSky",
                color, OptionalInt.empty(),
                depth, OptionalDouble.empty())) {
            rp.setPipeline(KairosSkyPipeline.KAIROS_SKY);
            RenderSystem.bindDefaultUniforms(rp);
            rp.setUniform("DynamicTransforms", transformSlice);
            rp.setVertexBuffer(0, dome);
            // The count must match the vertices emitted into the dome buffer; both are derived
            // from H_SEGMENTS and V_BANDS.
            rp.draw(0, TOTAL_VERTICES);
        }
    }

    private GpuBuffer getOrBuildDomeBuffer() {
        // Built lazily on first draw and then reused; close() resets it to null, so a later render
        // builds a fresh buffer.
        if (staticDomeBuffer != null) return staticDomeBuffer;

        try {
            // Builder sized for exactly TOTAL_VERTICES vertices of the
            // mesh's vertex format.
            class_9799 byteBuilder = new class_9799(TOTAL_VERTICES
                    * class_290.field_1592.getVertexSize());
            class_287 builder = new class_287(byteBuilder,
                    VertexFormat.class_5596.field_27379,
                    class_290.field_1592);

            // Identity transform — positions are emitted directly in
            // model space.
            Matrix4f ident = new Matrix4f();

            // 6-verts-per-quad sphere emission. Each quad is drawn
            // as two triangles sharing an edge.
            for (int vBand = 0; vBand < V_BANDS; vBand++) {
                float yTop = ringY[vBand + 1];
                float rTop = ringR[vBand + 1];
                float yBot = ringY[vBand];
                float rBot = ringR[vBand];

                for (int hSeg = 0; hSeg < H_SEGMENTS; hSeg++) {
                    float cosH0 = cosA[hSeg];
                    float sinH0 = sinA[hSeg];
                    float cosH1 = cosA[hSeg + 1];
                    float sinH1 = sinA[hSeg + 1];

                    float tlX = cosH0 * rTop;
                    float tlY = yTop;
                    float tlZ = sinH0 * rTop;

                    float trX = cosH1 * rTop;
                    float trY = yTop;
                    float trZ = sinH1 * rTop;

                    float blX = cosH0 * rBot;
                    float blY = yBot;
                    float blZ = sinH0 * rBot;

                    float brX = cosH1 * rBot;
                    float brY = yBot;
                    float brZ = sinH1 * rBot;

                    // Triangle 1: (tl, bl, tr)
                    builder.method_22918(ident, tlX, tlY, tlZ);
                    builder.method_22918(ident, blX, blY, blZ);
                    builder.method_22918(ident, trX, trY, trZ);
                    // Triangle 2: (tr, bl, br)
                    builder.method_22918(ident, trX, trY, trZ);
                    builder.method_22918(ident, blX, blY, blZ);
                    builder.method_22918(ident, brX, brY, brZ);
                }
            }

            class_9801 built = builder.method_60800();
            staticDomeBuffer = RenderSystem.getDevice().createBuffer(
                    () -> "KairosSky dome",
                    GpuBuffer.USAGE_VERTEX,
                    built.method_60818());
            // The CPU-side mesh data is released once the GPU buffer has been created from it.
            built.close();
            byteBuilder.close();

            KairosMod.LOGGER.debug("Kairos: sky dome buffer built ({} vertices)",
                    TOTAL_VERTICES);
        } catch (Exception e) {
            KairosMod.LOGGER.error("Kairos: failed to build sky dome buffer", e);
            // staticDomeBuffer is assigned only after createBuffer returns, so after a failure it
            // stays null and the next render tries the build again.
            return null;
        }

        return staticDomeBuffer;
    }

    /**
     * Capture the sun direction from a pose matrix, using its
     * m10/m11 entries; it replaces the angle-derived direction in
     * {@link #renderSky}.
     */
    public void captureSunDirFromPoseMatrix(Matrix4f mat) {
        // In JOML naming m10 and m11 are the x and y entries of the matrix's second column.
        capturedSunDirX = mat.m10();
        capturedSunDirY = mat.m11();
    }

    /**
     * Model-view matrix recorded the last time the sky dome was drawn.
     */
    public Matrix4f getCachedCameraMatrix() {
        // Returns the live instance, not a copy; its contents are overwritten each time the dome
        // is drawn.
        return cachedCameraMatrix;
    }

    /**
     * Close the sky dome buffer to release its GPU resources.
     */
    public void close() {
        // Set to null so a repeated close does nothing.
        if (staticDomeBuffer != null) {
            staticDomeBuffer.close();
            staticDomeBuffer = null;
        }
    }
}
