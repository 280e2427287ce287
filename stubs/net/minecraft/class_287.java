package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Stand-in for the game's BufferBuilder: each vertex call starts a vertex and writes its position,
 * the calls after it fill that vertex's other elements, all as bytes in the format given.
 */
public class class_287 {
    private final ByteBuffer bytes;
    private final VertexFormat format;
    private int vertexStart = -1;
    private int vertexCount;

    public class_287(class_9799 allocator, VertexFormat.class_5596 mode, VertexFormat format) {
        this.bytes = allocator.bytes;
        this.format = format;
    }

    public class_287 method_22912(float x, float y, float z) {
        vertexStart = vertexCount++ * format.getVertexSize();
        bytes.putFloat(vertexStart, x).putFloat(vertexStart + 4, y).putFloat(vertexStart + 8, z);
        return this;
    }

    public class_287 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f position = matrix.transformPosition(x, y, z, new Vector3f());
        return method_22912(position.x, position.y, position.z);
    }

    public class_287 method_22915(float red, float green, float blue, float alpha) {
        int at = vertexStart + format.offsetOf("Color");
        for (float channel : new float[] {red, green, blue, alpha}) {
            bytes.put(at++, (byte) Math.round(Math.max(0f, Math.min(1f, channel)) * 255));
        }
        return this;
    }

    public class_287 method_22913(float u, float v) {
        int at = vertexStart + format.offsetOf("UV0");
        bytes.putFloat(at, u).putFloat(at + 4, v);
        return this;
    }

    /** Ends the buffer; one without vertices throws, as the game's does. */
    public class_9801 method_60800() {
        if (vertexCount == 0) throw new IllegalStateException("BufferBuilder was empty");
        return new class_9801(bytes.slice(0, vertexCount * format.getVertexSize()), vertexCount);
    }
}
