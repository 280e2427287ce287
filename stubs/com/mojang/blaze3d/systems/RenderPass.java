/*
 * Setters fill the pass's state and draw() checks that state before logging it; the vertex buffer
 * slot number is ignored.
 */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * Stand-in for a render pass. Each draw goes in the DrawLog; like a real device it fails for a
 * closed vertex buffer, a pipeline whose uniforms or samplers were not bound, and a pipeline whose
 * shaders in a mod's own namespace are not on the class path.
 */
public class RenderPass implements AutoCloseable {
    private final String label;
    private final Map<String, GpuBufferSlice> uniforms = new HashMap<>();
    private final Map<String, String> textures = new LinkedHashMap<>();
    private RenderPipeline pipeline;
    private GpuBuffer vertexBuffer;

    RenderPass(String label) {
        this.label = label;
    }

    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setUniform(String name, GpuBufferSlice value) {
        uniforms.put(name, value);
    }

    /**
     * Records only the view's label; the sampler is ignored.
     */
    public void bindTexture(String name, GpuTextureView view, GpuSampler sampler) {
        textures.put(name, view.label());
    }

    public void setVertexBuffer(int slot, GpuBuffer buffer) {
        this.vertexBuffer = buffer;
    }

    public void draw(int firstVertex, int vertexCount) {
        if (vertexBuffer == null || vertexBuffer.isClosed()) {
            throw new IllegalStateException(label + ": vertex buffer is missing or closed");
        }
        for (class_2960 shader : pipeline.getShaders()) {
            String path = "assets/" + shader.namespace() + "/shaders/" + shader.path();
            if (!shader.namespace().equals("minecraft")
                    && (getClass().getClassLoader().getResource(path + ".vsh") == null
                    || getClass().getClassLoader().getResource(path + ".fsh") == null)) {
                throw new IllegalStateException(label + ": shader " + shader + " cannot be found");
            }
        }
        for (String uniform : pipeline.getUniforms().keySet()) {
            if (!uniforms.containsKey(uniform)) throw new IllegalStateException(label + ": uniform " + uniform + " is not bound");
        }
        for (String sampler : pipeline.getSamplers()) {
            if (!textures.containsKey(sampler)) throw new IllegalStateException(label + ": sampler " + sampler + " is not bound");
        }
        DrawLog.add(new DrawLog.Draw(label, pipeline.getLocation().toString(), vertexCount,
                uniforms.get("DynamicTransforms"), Map.copyOf(textures), vertexBuffer.data()));
    }

    /**
     * Empty here, whereas closing a blaze3d pass ends it.
     */
    @Override
    public void close() {
    }
}
