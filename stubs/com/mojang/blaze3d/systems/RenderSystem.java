package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_11282;

import org.joml.Matrix4f;

/** Stand-in for blaze3d's RenderSystem: one device, one dynamic uniform writer, one sampler cache. */
public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final class_11282 DYNAMIC_UNIFORMS = new class_11282();
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static final Matrix4f MODEL_VIEW = new Matrix4f();

    private RenderSystem() {}

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static class_11282 getDynamicUniforms() {
        return DYNAMIC_UNIFORMS;
    }

    /** The camera's view; the stand-in camera looks along the world's axes, so this stays identity. */
    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW;
    }

    /** Binds the uniforms that every pass shares; of those the mod's pipelines use Projection. */
    public static void bindDefaultUniforms(RenderPass pass) {
        pass.setUniform("Projection", null);
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    public static final class SamplerCache {
        private final Map<FilterMode, GpuSampler> samplers = new EnumMap<>(FilterMode.class);

        public GpuSampler get(FilterMode filter) {
            return samplers.computeIfAbsent(filter, GpuSampler::new);
        }
    }
}
