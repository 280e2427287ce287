/*
 * Builds three render pipelines once during class initialisation, all sharing one snippet that
 * declares the DynamicTransforms and Projection uniforms. Each turns off depth writes and culling.
 * ADDITIVE and TRANSLUCENT use the position_color shaders and format field_1576 and differ only in
 * blend, while MILKY_WAY adds Sampler0 with the position_tex_color shaders and format field_1575.
 */
package dev.kairos.mod.sky;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_10789;
import net.minecraft.class_290;
import net.minecraft.class_2960;

public final class KairosNightPipeline {

    public static final RenderPipeline ADDITIVE;
    public static final RenderPipeline MILKY_WAY;
    public static final RenderPipeline TRANSLUCENT;

    static {
        // Building the uniforms as a snippet gives all three pipelines the same uniform
        // declarations.
        RenderPipeline.Snippet matrices = RenderPipeline.builder()
            .withUniform("DynamicTransforms", class_10789.field_60031)
            .withUniform("Projection", class_10789.field_60031)
            .buildSnippet();

        class_2960 positionColor = class_2960.method_60656("core/position_color");
        class_2960 positionTexColor = class_2960.method_60656("core/position_tex_color");

        // Without depth writes these draws leave the depth buffer unchanged, so they cannot block
        // later geometry by depth; additive blending makes overlapping colours sum.
        ADDITIVE = RenderPipeline.builder(matrices)
            .withLocation(class_2960.method_60655("kairos", "pipeline/night_additive"))
            .withVertexShader(positionColor).withFragmentShader(positionColor)
            .withBlend(BlendFunction.ADDITIVE).withDepthWrite(false).withCull(false)
            .withVertexFormat(class_290.field_1576, VertexFormat.class_5596.field_27379)
            .build();

        MILKY_WAY = RenderPipeline.builder(matrices)
            .withLocation(class_2960.method_60655("kairos", "pipeline/night_milkyway"))
            .withVertexShader(positionTexColor).withFragmentShader(positionTexColor)
            .withBlend(BlendFunction.ADDITIVE).withDepthWrite(false).withCull(false)
            .withSampler("Sampler0")
            .withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27379)
            .build();

        TRANSLUCENT = RenderPipeline.builder(matrices)
            .withLocation(class_2960.method_60655("kairos", "pipeline/night_translucent"))
            .withVertexShader(positionColor).withFragmentShader(positionColor)
            .withBlend(BlendFunction.TRANSLUCENT).withDepthWrite(false).withCull(false)
            .withVertexFormat(class_290.field_1576, VertexFormat.class_5596.field_27379)
            .build();
    }

    /**
     * Private constructor so the class is never instantiated; only its static pipelines are used.
     */
    private KairosNightPipeline() {}
}
