package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Stand-in only: the log of what the stand-in renderer drew, the render passes' draws and the
 * vanilla draws by a name that says so ("vanilla sun"), in the order they happened.
 */
public final class DrawLog {
    /** A vanilla draw has only its label; a render pass's has the rest too, its vertex bytes among them. */
    public record Draw(String label, String pipeline, int vertexCount, GpuBufferSlice transforms,
                       Map<String, String> textures, ByteBuffer vertices) {
        @Override
        public String toString() {
            if (pipeline == null) return label;
            String line = label + " | " + pipeline + " | " + vertexCount + " vertices";
            if (transforms != null) {
                Vector4f c = transforms.colorModulator();
                Vector3f o = transforms.modelOffset();
                line += String.format(" | colour (%.3f %.3f %.3f %.3f) offset (%.3f %.3f %.3f)", c.x, c.y, c.z, c.w, o.x, o.y, o.z);
            }
            return textures.isEmpty() ? line : line + " | textures " + textures;
        }
    }

    private static final List<Draw> DRAWS = new ArrayList<>();

    private DrawLog() {}

    static void add(Draw draw) {
        DRAWS.add(draw);
    }

    public static void vanilla(String name) {
        DRAWS.add(new Draw(name, null, 0, null, Map.of(), null));
    }

    public static List<Draw> draws() {
        return List.copyOf(DRAWS);
    }

    public static void clear() {
        DRAWS.clear();
    }
}
