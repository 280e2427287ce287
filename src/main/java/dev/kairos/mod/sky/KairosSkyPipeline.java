package dev.kairos.mod.sky;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_10789;
import net.minecraft.class_290;
import net.minecraft.class_2960;

/**
 * The sky dome's pipeline. The dome replaces the vanilla sky, so it takes no blend and writes no
 * depth; it is not culled either, since the camera sits inside it.
 */
public final class KairosSkyPipeline {

    public static final RenderPipeline KAIROS_SKY;

    static {
        // The fragment shader reads what SkyColorSystem packs into DynamicTransforms, and the vertex
        // shader places the dome with Projection.
        class_2960 sky = class_2960.method_60655("kairos", "core/sky");

        KAIROS_SKY = RenderPipeline.builder()
            .withUniform("DynamicTransforms", class_10789.field_60031)
            .withUniform("Projection", class_10789.field_60031)
            .withLocation(class_2960.method_60655("kairos", "pipeline/sky"))
            .withVertexShader(sky).withFragmentShader(sky)
            .withDepthWrite(false).withCull(false)
            .withVertexFormat(class_290.field_1592, VertexFormat.class_5596.field_27379)
            .build();
    }

    private KairosSkyPipeline() {}
}
