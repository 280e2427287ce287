package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Stand-in for the game's DynamicUniforms: each write gives a slice holding copies of the values. */
public class class_11282 {
    public GpuBufferSlice method_71106(Matrix4f modelView, Vector4f colorModulator, Vector3f modelOffset,
                                       Matrix4f textureMatrix) {
        return new GpuBufferSlice(new Matrix4f(modelView), new Vector4f(colorModulator),
                new Vector3f(modelOffset), new Matrix4f(textureMatrix));
    }
}
