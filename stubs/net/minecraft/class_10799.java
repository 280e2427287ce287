package net.minecraft;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

/** Stand-in for the game's RenderPipelines: the ones that the mod names. */
public final class class_10799 {
    /** Translucent POSITION_COLOR triangle fans. */
    public static final RenderPipeline field_56876 = vanilla("position_color_triangle_fan", class_290.field_1576,
            VertexFormat.class_5596.field_27381).withBlend(BlendFunction.TRANSLUCENT).withDepthWrite(false).build();
    /** The two cloud pipelines; both write depth. */
    public static final RenderPipeline field_56830 = vanilla("clouds", class_290.field_1576,
            VertexFormat.class_5596.field_27379).build();
    public static final RenderPipeline field_56831 = vanilla("flat_clouds", class_290.field_1576,
            VertexFormat.class_5596.field_27379).build();

    private class_10799() {}

    /**
     * Each pipeline here gets the position_color shaders and the same two uniforms; the game's
     * cloud pipelines use their own cloud shaders.
     */
    private static RenderPipeline.Builder vanilla(String name, VertexFormat format, VertexFormat.class_5596 mode) {
        return RenderPipeline.builder()
                .withUniform("DynamicTransforms", class_10789.field_60031)
                .withUniform("Projection", class_10789.field_60031)
                .withLocation(class_2960.method_60656("pipeline/" + name))
                .withVertexShader("core/position_color").withFragmentShader("core/position_color")
                .withVertexFormat(format, mode);
    }
}
