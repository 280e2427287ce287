/*
 * The pipeline keeps its builder by reference and reads settings back through it, so builder calls
 * made after build() still change the built pipeline.
 */
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_10789;
import net.minecraft.class_2960;

/** Stand-in for blaze3d's render pipeline: it keeps what its builder was given. */
public class RenderPipeline {
    private final Builder settings;

    private RenderPipeline(Builder settings) {
        this.settings = settings;
    }

    /**
     * Snippets here carry only uniforms, and builder() copies only those, whereas blaze3d snippets
     * also carry shaders, samplers, blend, depth and vertex format settings.
     */
    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) builder.uniforms.putAll(snippet.uniforms());
        return builder;
    }

    public boolean isWriteDepth() {
        return settings.writeDepth;
    }

    public class_2960 getLocation() {
        return settings.location;
    }

    public List<class_2960> getShaders() {
        return List.of(settings.vertexShader, settings.fragmentShader);
    }

    public List<String> getSamplers() {
        return settings.samplers;
    }

    public Map<String, class_10789> getUniforms() {
        return settings.uniforms;
    }

    public record Snippet(Map<String, class_10789> uniforms) {}

    public static class Builder {
        private final Map<String, class_10789> uniforms = new LinkedHashMap<>();
        private final List<String> samplers = new ArrayList<>();
        private class_2960 location;
        private class_2960 vertexShader;
        private class_2960 fragmentShader;
        private BlendFunction blend;
        private boolean writeDepth = true;
        private boolean cull = true;
        private VertexFormat format;
        private VertexFormat.class_5596 mode;

        public Builder withUniform(String name, class_10789 type) {
            uniforms.put(name, type);
            return this;
        }

        public Builder withLocation(class_2960 location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(String path) {
            return withVertexShader(class_2960.method_60656(path));
        }

        public Builder withVertexShader(class_2960 shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(String path) {
            return withFragmentShader(class_2960.method_60656(path));
        }

        public Builder withFragmentShader(class_2960 shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withBlend(BlendFunction blend) {
            this.blend = blend;
            return this;
        }

        public Builder withDepthWrite(boolean writeDepth) {
            this.writeDepth = writeDepth;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withSampler(String name) {
            samplers.add(name);
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.class_5596 mode) {
            this.format = format;
            this.mode = mode;
            return this;
        }

        public Snippet buildSnippet() {
            return new Snippet(Map.copyOf(uniforms));
        }

        public RenderPipeline build() {
            return new RenderPipeline(this);
        }
    }
}
