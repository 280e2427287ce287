/*
 * Gathers shared rendering pieces: pipeline constants, one set of reusable scratch objects, and
 * float helpers for easing, clamping and colour blending in hue/saturation/brightness form. The
 * colour helpers write into arrays passed in by the caller instead of allocating, which fits the
 * scratch arrays kept here.
 */
package dev.kairos.mod.core;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_10789;
import net.minecraft.class_10799;
import net.minecraft.class_290;
import net.minecraft.class_2960;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class RenderHelper {
    public static final RenderPipeline POSITION_COLOR_TRIANGLE_FAN_TRANSLUCENT = class_10799.field_56876;
    public static final RenderPipeline POSITION_COLOR_TRIANGLE_FAN_ADDITIVE = class_10799.field_56876;
    public static final RenderPipeline POSITION_COLOR_TRIANGLES_TRANSLUCENT;

    static {
        RenderPipeline.Snippet matrices = RenderPipeline.builder()
                .withUniform("DynamicTransforms", class_10789.field_60031)
                .withUniform("Projection", class_10789.field_60031)
                .buildSnippet();
        POSITION_COLOR_TRIANGLES_TRANSLUCENT = RenderPipeline.builder(matrices)
                .withLocation(class_2960.method_60655("kairos", "pipeline/position_color_triangles"))
                .withVertexShader("core/position_color").withFragmentShader("core/position_color")
                .withBlend(BlendFunction.TRANSLUCENT).withDepthWrite(false).withCull(false)
                .withVertexFormat(class_290.field_1576, VertexFormat.class_5596.field_27379)
                .build();
    }

    /**
     * One instance of each exists for the whole process and is returned without copying, so a
     * caller must finish with it before anything else fetches it, or its contents get overwritten.
     */
    private static final Vector4f SCRATCH_COLOR = new Vector4f();
    private static final Matrix4f SCRATCH_MATRIX = new Matrix4f();
    private static final float[] SCRATCH_HSB = new float[3];
    private static final float[] SCRATCH_RGB = new float[3];

    public static Vector4f scratchColor() { return SCRATCH_COLOR; }
    public static Matrix4f scratchMatrix() { return SCRATCH_MATRIX; }
    public static float[] scratchHsb() { return SCRATCH_HSB; }
    public static float[] scratchRgb() { return SCRATCH_RGB; }

    private RenderHelper() {}

    public static void withBlendState(Runnable renderAction) {
        renderAction.run();
    }

    public static void withDepthState(boolean depthTest, Runnable renderAction) {
        renderAction.run();
    }

    /**
     * Clamps t to 0..1 and eases it as 3t² - 2t³, which is flat at both ends: t = 0.5 gives 0.5
     * and t = 0.25 gives 0.15625.
     */
    public static float smoothstep(float t) {
        t = clamp(t, 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }

    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Hue is in degrees and is wrapped into 0..360, negative input included; a saturation of zero
     * or below gives grey at the given brightness. For h = 120, s = 1 and b = 1, the sector is 2
     * with f = 0, so p = 0 and t = 0 and the output is (0, 1, 0).
     */
    public static void hsbToRgb(float h, float s, float b, float[] rgbOut) {
        if (s <= 0.0f) {
            rgbOut[0] = b;
            rgbOut[1] = b;
            rgbOut[2] = b;
            return;
        }

        h = ((h % 360.0f) + 360.0f) % 360.0f;
        float sector = h / 60.0f;
        int i = (int) sector;
        float f = sector - i;

        float p = b * (1.0f - s);
        float q = b * (1.0f - s * f);
        float t = b * (1.0f - s * (1.0f - f));

        switch (i) {
            case 0 -> { rgbOut[0] = b; rgbOut[1] = t; rgbOut[2] = p; }
            case 1 -> { rgbOut[0] = q; rgbOut[1] = b; rgbOut[2] = p; }
            case 2 -> { rgbOut[0] = p; rgbOut[1] = b; rgbOut[2] = t; }
            case 3 -> { rgbOut[0] = p; rgbOut[1] = q; rgbOut[2] = b; }
            case 4 -> { rgbOut[0] = t; rgbOut[1] = p; rgbOut[2] = b; }
            // Sector 5 lands here.
            default -> { rgbOut[0] = b; rgbOut[1] = p; rgbOut[2] = q; }
        }
    }

    /**
     * Blends two HSB triples with the hue taking the shorter way around the circle: for hues 350
     * and 10 at t = 0.5, the second hue becomes 370, the blend is 360, and the wrap returns 0.
     */
    public static void lerpHsb(float[] a, float[] b, float t, float[] out) {
        float hue1 = a[0];
        float hue2 = b[0];

        float diff = hue2 - hue1;
        if (diff > 180.0f) {
            hue1 += 360.0f;
        } else if (diff < -180.0f) {
            hue2 += 360.0f;
        }

        out[0] = ((lerp(hue1, hue2, t) % 360.0f) + 360.0f) % 360.0f;
        out[1] = lerp(a[1], b[1], t);
        out[2] = lerp(a[2], b[2], t);
    }
}
