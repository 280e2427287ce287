package dev.kairos.mod.sky;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.kairos.mod.KairosMod;
import dev.kairos.mod.core.RenderHelper;

import java.util.OptionalDouble;
import java.util.OptionalInt;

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
 * Enhances the vanilla moon with a ring halo.
 * Adds a soft ring of small quads around the moon position at sky height 100.
 */
public class MoonEnhancer {

    /**
     * The ring radii are derived from this, so the inner edge is 24 units and the outer edge is 32
     * units from the ring centre.
     */
    private static final float MOON_QUAD_SIZE = 20.0F;
    private static final int RING_SEGMENTS = 32;

    // Reusable uniform values
    private final Vector4f transformColor = new Vector4f(1f, 1f, 1f, 1f);
    private final Vector3f transformOffset = new Vector3f(0f, 0f, 0f);
    private final Matrix4f transformExtra = new Matrix4f();

    /**
     * Render a ring halo around the moon during light rain.
     *
     * @param poseStack    the pose stack (camera-relative)
     * @param moonPhaseOrdinal Minecraft moon phase ordinal (0 = full moon, 4 = new moon)
     * @param rainIntensity current rain intensity 0.0-1.0
     */
    public void renderRingHalo(class_4587 poseStack, int moonPhaseOrdinal, float rainIntensity) {
        // Only show during overcast/rain (0.02 - 0.3 intensity range)
        if (rainIntensity <= 0.02f || rainIntensity >= 0.3f) {
            // Both bounds are exclusive, so a rain intensity of exactly 0.02 or exactly 0.3 draws
            // nothing.
            return;
        }

        // Ring alpha: fade in/out with rain, max 0.4 at moderate rain
        float fadeIn = smoothstep(0.02f, 0.1f, rainIntensity);
        float fadeOut = 1.0f - smoothstep(0.2f, 0.3f, rainIntensity);
        // At rain 0.15 both fades are 1, giving alpha 0.4. At rain 0.06 fadeIn is 0.5, giving
        // alpha 0.2.
        float ringAlpha = fadeIn * fadeOut * 0.4f;

        if (ringAlpha < 0.01f) return;

        // Phase modulation: brighter at full moon, dimmer at new moon
        // 0 = full, 4 = new; distFromFull = min(ordinal, 8-ordinal)
        // distFromFull=0 -> full moon -> ringAlpha unchanged; distFromFull=4 -> new moon -> multiply by 0.4
        int distFromFull = Math.min(moonPhaseOrdinal, 8 - moonPhaseOrdinal);
        // For ordinals 0-7, distFromFull runs from 0 to 4. So phaseMod goes from 1.0 down to 0.4,
        // and ordinal 2 or 6 gives 0.7.
        float phaseMod = 1.0f - (distFromFull / 4.0f) * 0.6f;
        ringAlpha *= phaseMod;
        // Checked again because phase dimming can push an alpha that passed the first check below
        // the threshold.
        if (ringAlpha < 0.01f) return;

        // Build ring geometry: thin ring of quads (triangles) around the moon
        Matrix4f matrix = poseStack.method_23760().method_23761();

        // Ring parameters relative to moon quad size
        float innerRadius = MOON_QUAD_SIZE * 1.2f; // just outside moon quad edges
        float outerRadius = MOON_QUAD_SIZE * 1.6f; // ring width

        // Ring color: soft bluish-white
        float r = 0.85f, g = 0.88f, b = 0.95f;

        // Allocate vertices: each segment = 2 triangles = 6 verts (triangle list)
        int vertexCount = RING_SEGMENTS * 6;
        // The byte builder is sized for exactly RING_SEGMENTS * 6 vertices, which is 192. The
        // vertices emitted per segment must stay at 6 or this size no longer matches.
        int vertexSize = class_290.field_1576.getVertexSize();
        class_9799 byteBuilder = new class_9799(vertexCount * vertexSize);
        class_287 buffer = new class_287(
                byteBuilder,
                VertexFormat.class_5596.field_27379,
                class_290.field_1576
        );

        // Segment i ends at the angle where segment i+1 starts, and the last segment ends at 2*PI,
        // so the ring closes with no gap.
        for (int i = 0; i < RING_SEGMENTS; i++) {
            float a0 = (float) (2.0 * Math.PI * i / RING_SEGMENTS);
            float a1 = (float) (2.0 * Math.PI * (i + 1) / RING_SEGMENTS);

            float cos0 = (float) Math.cos(a0), sin0 = (float) Math.sin(a0);
            float cos1 = (float) Math.cos(a1), sin1 = (float) Math.sin(a1);

            // Inner edge vertices (bright center of ring)
            float ix0 = cos0 * innerRadius, iz0 = sin0 * innerRadius;
            float ix1 = cos1 * innerRadius, iz1 = sin1 * innerRadius;

            // Outer edge vertices (fades out)
            float ox0 = cos0 * outerRadius, oz0 = sin0 * outerRadius;
            float ox1 = cos1 * outerRadius, oz1 = sin1 * outerRadius;

            // At moon's sky height
            float sy = 100.0f;

            // Triangle 1: inner0 -> outer0 -> outer1 (alpha fades to 0 at outer edge)
            buffer.method_22918(matrix, ix0, sy, iz0)
                    .method_22915(r, g, b, ringAlpha);
            // Outer-edge vertices get alpha 0, so the ring fades outward from ringAlpha at the
            // inner edge.
            buffer.method_22918(matrix, ox0, sy, oz0)
                    .method_22915(r, g, b, 0f);
            buffer.method_22918(matrix, ox1, sy, oz1)
                    .method_22915(r, g, b, 0f);

            // Triangle 2: inner0 -> outer1 -> inner1
            buffer.method_22918(matrix, ix0, sy, iz0)
                    .method_22915(r, g, b, ringAlpha);
            buffer.method_22918(matrix, ox1, sy, oz1)
                    .method_22915(r, g, b, 0f);
            buffer.method_22918(matrix, ix1, sy, iz1)
                    .method_22915(r, g, b, ringAlpha);
        }

        // byteBuilder is closed only after drawMesh has uploaded and closed the mesh built from
        // it.
        class_9801 mesh = buffer.method_60800();
        drawMesh(mesh, RenderHelper.POSITION_COLOR_TRIANGLES_TRANSLUCENT, matrix);

        byteBuilder.close();
    }

    // ======================== Helpers ========================

    private static float smoothstep(float edge0, float edge1, float x) {
        // At t = 0.5 this returns 0.5, and at t = 0.25 it returns 0.15625. Inputs outside the
        // edges clamp to 0 or 1.
        float t = RenderHelper.clamp((x - edge0) / (edge1 - edge0), 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    private void drawMesh(class_9801 meshData, RenderPipeline pipeline, Matrix4f modelView) {
        int vertexCount = meshData.method_60822().comp_750();
        var device = RenderSystem.getDevice();

        // The mesh is closed right after its bytes are uploaded. The GPU buffer lives only for
        // this one draw.
        GpuBuffer vertexBuffer = device.createBuffer(() -> "MoonEnhancer vertex buffer", GpuBuffer.USAGE_VERTEX,
                meshData.method_60818());
        meshData.close();

        // Apply camera-relative transform
        var mgr = KairosMod.atmosphereManager;
        // Falls back to the render system's model-view matrix while the atmosphere manager is not
        // yet set.
        Matrix4f cameraMatrix = mgr != null
                ? mgr.getSkyColorSystem().getCachedCameraMatrix()
                : RenderSystem.getModelViewMatrix();
        // A copy, so the uniform upload never holds the cached camera matrix itself.
        Matrix4f combined = new Matrix4f(cameraMatrix);
        var dynamicUniforms = RenderSystem.getDynamicUniforms();
        GpuBufferSlice transformSlice = dynamicUniforms.method_71106(
                combined, transformColor, transformOffset, transformExtra);

        var mc = class_310.method_1551();
        var colorTarget = mc.method_1522().method_71639();
        var depthTarget = mc.method_1522().method_71640();
        var encoder = device.createCommandEncoder();

        // Neither a clear colour nor a clear depth is given, so the ring draws over the existing
        // colour and depth contents.
        try (var renderPass = encoder.createRenderPass(
                () -> "MoonEnhancer",
                colorTarget, OptionalInt.empty(),
                depthTarget, OptionalDouble.empty())) {

            renderPass.setPipeline(pipeline);
            RenderSystem.bindDefaultUniforms(renderPass);
            renderPass.setUniform("DynamicTransforms", transformSlice);
            renderPass.setVertexBuffer(0, vertexBuffer);
            renderPass.draw(0, vertexCount);
        }

        // Closed after the try block has ended the render pass that used it.
        vertexBuffer.close();
    }
}
